package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.VideoItem;

import java.util.List;

public class VideoGridAdapter extends ItemGridAdapter<VideoItem> {

  public VideoGridAdapter(Context context, List<VideoItem> items) {
    super(context, items);
  }

  @Override void bind(VideoItem item, ImageView icon, TextView name) {
    icon.setVisibility(View.GONE);
    name.setText(item.getName());
  }
}
