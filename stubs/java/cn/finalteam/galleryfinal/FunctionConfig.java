/*
 * Small replacement for GalleryFinal's FunctionConfig: how many photos one pick may return (the other
 * switches are kept; the system picker and camera offer their own editing).
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    private final int maxSize;
    /**
     * The enable switches are stored but have no getter in this stub, so they change nothing,
     * while GalleryFinal's picker honours them.
     */
    private final boolean enableCamera, enableEdit, enableCrop, enableRotate, enablePreview;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
        enableCamera = builder.enableCamera;
        enableEdit = builder.enableEdit;
        enableCrop = builder.enableCrop;
        enableRotate = builder.enableRotate;
        enablePreview = builder.enablePreview;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private int maxSize = 1;
        private boolean enableCamera, enableEdit, enableCrop, enableRotate, enablePreview;

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            enableCamera = enable;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            enableCrop = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            enableRotate = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            enablePreview = enable;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
