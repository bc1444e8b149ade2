// Stand-in for the engine's description of the running widget. The stand-in engine runs one widget,
// so its paths are UZUtility's: nothing here is read.
package com.uzmap.pkg.uzcore;

public class UZWidgetInfo {
}
