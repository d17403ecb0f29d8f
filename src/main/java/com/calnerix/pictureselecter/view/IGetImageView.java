package com.calnerix.pictureselecter.view;

import com.calnerix.pictureselecter.base.IBaseView;
import com.calnerix.pictureselecter.bean.ImageBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * Description: View 层接口
 *
 */

public interface IGetImageView extends IBaseView {

    // 获取到图片
    void onGetImages(Map<String, ArrayList<ImageBean>> images);

}
