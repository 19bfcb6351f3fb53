package app.ui;

/**
 * Click callback that ZoomableImageView takes through setClickCallBack.
 */
public interface OnImageClickListener {
    void onImageClick();
}
