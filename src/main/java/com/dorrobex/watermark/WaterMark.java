package com.dorrobex.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WaterMark extends UZModule {


    public WaterMark(UZWebView webView) {
        super(webView);
    }
    /**
     * 给图片加水印
     *
     * @param uzModuleContext content: 水印字符串, imagePath: 图片url
     **/

    public void jsmethod_addWatermark(UZModuleContext uzModuleContext) throws JSONException {
        JSONObject retObj = new JSONObject();
        // 图片cache文件夹路径
        String cacheDir = UZUtility.makeRealPath("fs://pictureCache/", getWidgetInfo());
        String content = uzModuleContext.optString("content");
        String imagePath = uzModuleContext.optString("imagePath");
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        // 生成文件的名字
        String fileName = uuid + ".png";
        Bitmap source = UZUtility.makeBitmap(imagePath, 2500000);
        // Canvas can only draw into a mutable bitmap, so the image is copied as mutable ARGB_8888;
        // a null source also yields null here.
        Bitmap bitmap = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            retObj.put("code", "error");
            retObj.put("data", "图片未找到,请检查图片路径");
            uzModuleContext.error(retObj, true);
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        paint.setAlpha(140);
        paint.setShadowLayer(6F, 0F, 0F, Color.BLACK);
        Rect bounds = new Rect();
        paint.getTextBounds(content, 0, content.length(), bounds);
        // The baseline is at y=60, so the 40-pixel text rises above it toward the top edge,
        // starting 30 pixels from the left.
        canvas.drawText(content, 30, 60, paint);

        File dirFile = new File(cacheDir);
        // mkdir creates only the last folder level, and its result is not checked, so a failure
        // surfaces when the stream opens below.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        try {
            // Plain concatenation relies on cacheDir ending with a separator.
            String filePath = cacheDir + fileName;

            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            retObj.put("code", "success");
            retObj.put("data", filePath);
            uzModuleContext.success(retObj, true);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure data is empty rather than a path, so callers must check code.
            retObj.put("code", "error");
            retObj.put("data", "");
            uzModuleContext.error(retObj, true);
            e.printStackTrace();
        }
    }
}
