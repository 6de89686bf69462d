/*
 * Lists the native assets a request asks for. Each AssetsBean carries an id, a required flag and
 * any of img, title or data, each null unless set. All of it is written by field name into the
 * request's native object.
 */
package com.zero.iad.core.bean.request;

import java.util.List;

/**
 * The native assets asked for: images, a title and data fields.
 */
public class NativeBean {

    private String ver;
    private List<AssetsBean> assets;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setAssets(List<AssetsBean> assets) {
        this.assets = assets;
    }

    public static class AssetsBean {
        private int id;
        /**
         * An int rather than a boolean, so the JSON carries a number.
         */
        private int required;
        private ImgBean img;
        private TitleBean title;
        private DataBean data;

        public void setId(int id) {
            this.id = id;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public void setImg(ImgBean img) {
            this.img = img;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class ImgBean {
            private int type;

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * Has no fields. Setting it writes an empty object, whose presence alone marks the asset
         * as a title.
         */
        public static class TitleBean {
        }

        public static class DataBean {
            private int type;

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
