/*
 * Feeds a grid with cells in one of two modes, chosen once in the constructor. When imageIds is
 * non-empty, each cell shows one drawable resource sized from the screen. Otherwise each cell
 * shows the name and icon of an EqItem from items. The screen size is read once at construction
 * and reused for every cell. setSelected stores the position that getView highlights with a
 * different background, or with a different text colour and icon.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

import java.util.List;

import list.EqItem;

public class ImageGridAdapter extends BaseAdapter {
    private List items;
    private final Context context;
    int[] imageIds;
    /**
     * -1 matches no position, so nothing is highlighted until setSelected is called.
     */
    private int selectedPosition = -1;
    /**
     * 1 selects image mode and -1 selects items mode; getCount, getItem and getView all branch on
     * it.
     */
    private int imageMode = -1;
    private int screenWidth = 0;
    private int screenHeight = 0;

    public ImageGridAdapter(Activity activity, List items, int[] imageIds) {
        this.context = activity;
        this.items = items;
        this.imageIds = imageIds;
        // A null or empty array leaves items mode on, so items must then be a non-null list.
        if (imageIds != null && imageIds.length > 0) {
            imageMode = 1;
        }

        // 获取屏幕宽度和高度
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Only stores the position. Cells change on their next getView, so the caller has to refresh
     * the grid, for example with notifyDataSetChanged.
     */
    public void setSelected(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        if (imageMode == 1)
            return imageIds.length;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (imageMode == 1)
            return imageIds[position];
        else
            return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (imageMode == 1) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.gridview_image_item, null);
            }

            // The holder is built and its views are looked up on every call, so a recycled
            // convertView is handled the same way as a freshly inflated one.
            ViewHolder holder = new ViewHolder();
            holder.image = itemView.findViewById(R.id.gridview_item_text);
            holder.layout = itemView.findViewById(R.id.gridview_item_layout);

            holder.image.setImageResource(imageIds[position]);
            // The short side of the cell is half the smaller screen dimension minus 20 px, and the
            // long side is 1.7 times that. The long side runs across the screen in landscape and
            // down it in portrait. For a 1080×2400 screen in portrait, width = (1080-20)/2 = 530
            // and height = (int)(530*1.7) = 901. Any other orientation keeps the layout's own
            // params.
            ViewGroup.LayoutParams params = holder.layout.getLayoutParams();
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                if (screenWidth < screenHeight) {
                    params.width = (int) ((params.height = (screenWidth - 20) / 2) * 1.7);
                } else {
                    params.width = (int) ((params.height = (screenHeight - 20) / 2) * 1.7);
                }
            else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                if (screenWidth < screenHeight) {
                    params.height = (int) ((params.width = (screenWidth - 20) / 2) * 1.7);
                } else {
                    params.height = (int) ((params.width = (screenHeight - 20) / 2) * 1.7);
                }
            holder.layout.setLayoutParams(params);

            if (selectedPosition == position)
                holder.layout.setBackgroundResource(R.color.colorBlue);
            else
                holder.layout.setBackgroundResource(R.color.eq_buttom_color);

            return itemView;
        } else {
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
            }

            ViewHolder holder = new ViewHolder();
            holder.layout = itemView.findViewById(R.id.gridview_item_layout);
            holder.text = itemView.findViewById(R.id.gridview_item_text);
            holder.image = itemView.findViewById(R.id.gridview_item_image);

            // 10 remains only when the orientation is neither landscape nor portrait.
            int textSize = 10;

            // 根据屏幕方向和宽度设置字体大小
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                textSize = screenWidth / 120;
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                textSize = screenWidth / 65;
            }

            holder.text.setTextSize(textSize);

            // In this mode items must hold EqItem objects, or the cast fails.
            holder.text.setText(((EqItem) items.get(position)).getName());
            // The selected cell swaps in the highlight text colour and the item's selected icon;
            // every other cell uses the normal colour and icon.
            if (selectedPosition == position) {
                holder.text.setTextColor(context.getResources().getColor(R.color.color_ap3768));
                holder.image.setImageResource(((EqItem) items.get(position)).getSelectedIconRes());
            } else {
                holder.text.setTextColor(context.getResources().getColor(R.color.color_primary));
                holder.image.setImageResource(((EqItem) items.get(position)).getIconRes());
            }
            return itemView;
        }
    }


    /**
     * Holds the three looked-up views. It is not stored as a tag, so it lives only for one getView
     * call.
     */
    class ViewHolder {
        LinearLayout layout;
        TextView text;
        ImageView image;
    }
}
