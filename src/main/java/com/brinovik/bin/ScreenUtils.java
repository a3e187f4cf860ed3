package com.brinovik.bin;

public class ScreenUtils {

    /**
     * 画面的宽
     */
    private static int mWidth = 0;

    /**
     * 画面的高
     */
    private static int mHeight = 0;

    /**
     * 设置画面的大小
     *
     * @param width
     * @param height
     */
    public static void setScreenSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * 获取画面的宽度
     * @return
     */
    public static int getWidth() {
        return mWidth;
    }

    /**
     * 获取画面的高度
     * @return
     */
    public static int getHeight() {
        return mHeight;
    }
}
