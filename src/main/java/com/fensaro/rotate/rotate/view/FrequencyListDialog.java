/*
 * Shows a list of preset frequencies in a reusable AlertDialog and reports the tapped one through
 * an OnValueSelectedListener. FrequencyAdapter reads one of two tables from an HlpData and
 * reverses its order. It marks each row as selected or enabled by asking the same HlpData. show
 * builds the dialog once, refreshes the adapter with the given HlpData and alternate flag, shows
 * the dialog and scrolls to the current value; a tap calls onItemPicked and then dismisses.
 */
package com.fensaro.rotate.rotate.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fensaro.rotate.rotate.swat.R;

import app.hlp.HlpData;
import log.AppLog;

public class FrequencyListDialog
{

  /**
   * Caches the row's button so recycled rows skip findViewById.
   */
  static class ViewHolder
  {
    Button button;
  }

  private class FrequencyAdapter extends BaseAdapter
  {
    private Context context;
    /**
     * True selects the high table and the HlpData high getters and checks throughout the adapter.
     */
    private boolean alternate = false;
    private int[] values;
    private HlpData source;

    public FrequencyAdapter(HlpData source, Context context)
    {
      this.source = source;
      this.context = context;
      reload();
    }

    /**
     * Copies the table in reverse, so {100, 200, 400} lists as 400, 200, 100; positions index this
     * reversed copy, not the table.
     */
    private void reload()
    {
      if (alternate)
      {
        this.values = source.getHzHighTable();
      } else
      {
        this.values = source.getHzTable();
      }
      int[] newValues = new int[this.values.length];
      for (int i = 0; i < values.length; i++)
      {
        newValues[i] = values[values.length - 1 - i];
      }
      values = newValues;
      this.notifyDataSetChanged();
    }

    public int getValue(int position)
    {
      return values[position];
    }

    /**
     * Returns the row holding the current value, or 0 when that value is not in the list.
     */
    public int getSelectedPosition()
    {
      int value = alternate ? source.getHzHigh() : source.getHz();
      for (int i = 0; i < values.length; i++)
      {
        if (value == values[i])
        {
          return i;
        }
      }
      return 0;
    }

    public void update(HlpData source, boolean alternate)
    {
      this.source = source;
      this.alternate = alternate;
      reload();
    }

    public void setAlternate(boolean alternate)
    {
      this.alternate = alternate;
      reload();
    }

    @Override
    public int getCount()
    {
      return values.length;
    }

    @Override
    public Object getItem(int position)
    {
      return values[position];
    }

    @Override
    public long getItemId(int position)
    {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View view = convertView;
      ViewHolder holder = null;
      if (view == null)
      {
        holder = new ViewHolder();
        // Requires the context to be an Activity.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        view = inflater.inflate(R.layout.freq_item, null);
        holder.button = (Button) view.findViewById(R.id.bt_freq);
        view.setTag(holder);
      } else
      {
        holder = (ViewHolder) view.getTag();
      }
      holder.button.setText(values[position] + "Hz");
      // Selected marks the current value; enabled asks HlpData whether this value may be chosen.
      if (alternate)
      {
        holder.button.setSelected(source.getHzHigh() == values[position]);
        holder.button.setEnabled(source.isHighHzValid(values[position]));
      } else
      {
        holder.button.setSelected(source.getHz() == values[position]);
        holder.button.setEnabled(source.isHzHighInRange(values[position]));
      }
      return view;
    }

    @Override
    public boolean isEnabled(int position)
    {
      if (alternate)
      {
        return source.isHighHzValid(values[position]);
      } else
      {
        return source.isHzHighInRange(values[position]);
      }
    }
  }

  private Context context;
  private AlertDialog dialog;
  private AlertDialog.Builder builder;
  private View contentView;
  private ListView freqList;
  private FrequencyAdapter adapter;
  private FrequencyKeypadDialog.OnValueSelectedListener listener;
  private View.OnClickListener clickListener;
  private boolean alternate;

  public FrequencyListDialog(Context context, View.OnClickListener clickListener)
  {
    this.context = context;
    this.clickListener = clickListener;
  }

  private void onBeforeShow()
  {

  }

  /**
   * Type 2 for the high table and 3 otherwise, with caller id 0, so a listener shared with
   * FrequencyKeypadDialog can tell the sources apart by the mode argument; nothing happens without
   * a listener.
   */
  private void onItemPicked(int position)
  {
    if (listener != null)
    {
      int type;
      int value;
      if (alternate)
      {
        type = 2;
        value = adapter.getValue(position);
      } else
      {
        type = 3;
        value = adapter.getValue(position);
      }
      listener.onSelected(type, 0, value);
    }
  }

  public void dismiss()
  {
    if (dialog != null && dialog.isShowing())
    {
      dialog.dismiss();
    }
  }

  public void setListener(FrequencyKeypadDialog.OnValueSelectedListener listener)
  {
    this.listener = listener;
  }

  public void show(HlpData hlp, boolean alternate)
  {
    this.alternate = alternate;
    if (this.builder == null)
    {
      // Built once; later calls reuse the dialog, list and adapter, and the HlpData passed here is
      // replaced by the update call below.
      this.builder = new AlertDialog.Builder(context, R.style.CustomDialog);
      LayoutInflater inflater = LayoutInflater.from(context);
      this.contentView = inflater.inflate(R.layout.freq_list, null);
      this.freqList = (ListView) contentView.findViewById(R.id.list_freq);
      this.adapter = new FrequencyAdapter(hlp, context);
      this.freqList.setAdapter(adapter);
      this.freqList.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          AppLog.log("click i:" + position);
          // Reports first, then closes.
          onItemPicked(position);
          dismiss();
        }
      });
      builder.setView(contentView);
      dialog = builder.create();
      Window dialogWindow = dialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      dialogWindow.setGravity(Gravity.CENTER);
      dialog.getWindow().setAttributes(lp);

    }
    // Both calls reload the table; afterwards the adapter uses the given data and flag.
    adapter.update(hlp, alternate);
    adapter.setAlternate(alternate);
    // A dialog already on screen stays up and is only refreshed.
    if (!dialog.isShowing())
    {
      dialog.show();
    }
    onBeforeShow();
    // Computed after the reload, so the position refers to the reversed list.
    int selectedPosition = adapter.getSelectedPosition();
    freqList.setSelection(selectedPosition);
  }
}
