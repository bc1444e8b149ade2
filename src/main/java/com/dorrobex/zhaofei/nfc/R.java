package com.dorrobex.zhaofei.nfc;

public final class R
{

    private R()
    {
    }

    public static final class attr
    {

        public static final int freezesAnimation = 2130837516;
        public static final int gifSource = 2130837517;
        public static final int isOpaque = 2130837518;
        public static final int loopCount = 2130837519;

        private attr()
        {
        }
    }

    public static final class drawable
    {

        public static final int nfc_left_back_white = 2131099827;
        public static final int nfc_shuaka2 = 2131099828;

        private drawable()
        {
        }
    }

    public static final class id
    {

        public static final int nfc_activity_main = 2131165517;
        public static final int nfc_centerlogo = 2131165518;
        public static final int nfc_centertext = 2131165519;
        public static final int nfc_complet = 2131165520;
        public static final int nfc_quit = 2131165521;
        public static final int nfc_title = 2131165522;
        public static final int nfc_title_layout = 2131165523;

        private id()
        {
        }
    }

    public static final class layout
    {

        public static final int nfc_activity_all = 2131296308;

        private layout()
        {
        }
    }

    public static final class string
    {

        public static final int app_name = 2131427334;

        private string()
        {
        }
    }

    public static final class xml
    {

        public static final int nfc_tech_filter = 2131623938;

        private xml()
        {
        }
    }

    public static final class styleable
    {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifTextureView[] = {
            R.attr.gifSource, R.attr.isOpaque
        };
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;
        public static final int GifView[] = {
            R.attr.freezesAnimation, R.attr.loopCount
        };

        private styleable()
        {
        }
    }
}
