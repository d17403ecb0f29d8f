package com.calnerix.pictureselecter.model;

/**
 * Description: GetImageModel 层接口
 *
 */

public interface IGetImageModel {

    /**
     * 获取图片
     *
     * @param isVideo  是否获取视频
     * @param listener 回调
     */
    void getImages(boolean isVideo, GetImageModel.GetImageListenter listener);

}
