package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.model.GameItem;

import java.util.List;

public class GameGridAdapter extends ItemGridAdapter<GameItem> {

  public GameGridAdapter(Context context, List<GameItem> items) {
    super(context, items);
  }

  @Override void bind(GameItem item, ImageView icon, TextView name) {
    icon.setVisibility(View.GONE);
    name.setText(item.getName());
  }
}
