/*
 * Builds banner pages for ConvenientBanner. createView makes the single stretched ImageView of a
 * holder, and UpdateUI loads the page's picture into it through Picasso, so createView has to run
 * before UpdateUI.
 */
package com.ixtalin.merchants.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NetworkImageHolderView implements Holder<InfoEntity> {

    private ImageView imageView;
    private Context mContext;
    private List<InfoEntity> list = new ArrayList<>();

    public NetworkImageHolderView(Context context, List<InfoEntity> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, InfoEntity data) {

        // The URL is FILE_DOWNLOAD, the token, "/", the entity's apppic and "/800/400"; apppic
        // "a1" gives FILE_DOWNLOAD + token + "/a1/800/400". The loading drawable is shown until
        // the picture arrives.
        Picasso.with(mContext)
                .load(API.FILE_DOWNLOAD + Constant.Token + "/" + data.getApppic() + "/800/400")
                .placeholder(R.drawable.loading)
                .into(imageView);
    }
}
