package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.ToolItem;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

public class ToolGridAdapter extends ItemGridAdapter<ToolItem> {

  public ToolGridAdapter(Context context, List<ToolItem> items) {
    super(context, items);
  }

  @Override void bind(ToolItem item, ImageView icon, TextView name) {
    icon.setImageResource(ResourceUtils.getDrawableId(item.getIcon()));
    name.setText(ResourceUtils.getString(item.getName()));
  }
}
