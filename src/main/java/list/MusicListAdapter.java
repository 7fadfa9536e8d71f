/*
 * Shows SongInfo items as rows with a title and an album line, and highlights one row either by
 * song id or by position. Each of the two selection setters resets the other mode to -1, so at
 * most one mode is active. getView recycles rows through a ViewHolder. It applies the highlight,
 * hides the album line for enabled songs and fills in the text. The items list is stored as passed
 * in, so changes the caller makes to it show up here.
 */
package list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

import java.util.List;

import app.media.SongInfo;

/**
 * 列表适配器
 *
 */

public class MusicListAdapter extends BaseAdapter {

    private final Context context;
    private List items;
    /**
     * -1 means no id-based selection. selectedPosition uses the same marker.
     */
    private long selectedId = -1;
    private int selectedPosition = -1;
    private boolean highlightEnabled = true;

    public MusicListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Clearing the position keeps the two highlight rules from both running on one row.
     */
    public void setSelectedId(long id) {
        this.selectedId = id;
        this.selectedPosition = -1;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.selectedId = -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.filetype);
            holder.title = convertView.findViewById(R.id.filename);
            holder.subtitle = convertView.findViewById(R.id.albumname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // selectedId is compared with the song's id, so songs of equal id all highlight.
        if (selectedId != -1) {
            if (((SongInfo)items.get(position)).getId() != selectedId) {
                // Resource 0 removes the background.
                convertView.setBackgroundResource(0);
                holder.title.setSelected(false);
            } else {
                convertView.setBackgroundResource(R.color.colorBlue);
                holder.title.setSelected(true);
            }
        }
        // With selectedPosition 2, row 2 turns blue and every other row is cleared.
        if ((selectedPosition != -1)) {
            if (position != selectedPosition) {
                convertView.setBackgroundResource(0);
                holder.title.setSelected(false);
            } else {
                convertView.setBackgroundResource(R.color.colorBlue);
                holder.title.setSelected(true);
            }
        }

        // The subtitle is hidden for enabled songs and shown again for disabled ones, since a
        // recycled row keeps the previous row's visibility.
        if(((SongInfo)items.get(position)).isEnabled()) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        // Each item must be a SongInfo or the cast throws ClassCastException.
        holder.title.setText(((SongInfo)items.get(position)).getTitle());
        holder.subtitle.setText(((SongInfo)items.get(position)).getAlbum());

        return convertView;
    }

    class ViewHolder 
    {
        ImageView icon;
        TextView title;
        TextView subtitle;
    }
}
