/*
 * Backs a list of Bluetooth devices. setDevices copies the caller's list into an internal one and
 * refreshes the view, and getView binds each row's name, address, state text and a single button.
 * States 1 and 2 show "connecting" with the button hidden. State 3 shows "connected" with a
 * disconnect button. Any other state shows a connect button only after showConnectButtons has been
 * called. Button clicks go to the DeviceActionListener set through setListener and are ignored
 * while none is set. getItem and setDevices lock on an interned string literal, so that lock is
 * shared by every instance.
 */
package list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

import java.util.ArrayList;

import app.bluetooth.BtDevice;

public class DeviceAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Raw list whose elements are BtDevice objects, cast on every read.
	 */
	private ArrayList devices;
	/**
	 * Starts false and can only be switched on; nothing here turns it back off.
	 */
	private boolean showConnectButton = false;
	private DeviceActionListener listener;
		
	public DeviceAdapter(Context ctx)
	{
		this.context = ctx;
		this.devices = new ArrayList();
	}
	
	public void clearDevices()
	{
		// The view is not notified here, so callers must trigger a refresh themselves.
		devices.clear();
	}
	
	public BtDevice getItem(int position)
	{
		synchronized("DeviceAdapter")
		{
			// Positions at or past the end yield null instead of throwing.
			if(position < devices.size())
				return (BtDevice)devices.get(position);
			else
				return null;
		}
	}
	
	public void showConnectButtons()
	{
		showConnectButton = true;
	}
	
	public void setListener(DeviceActionListener listener)
	{
		this.listener = listener;
	}
	
	public void setDevices(ArrayList devices)
	{
		synchronized("DeviceAdapter")
		{
			this.devices.clear();
			
			// Elements are copied one by one, so later changes to the caller's list do not reach
			// the adapter. A non-BtDevice element throws ClassCastException.
			for(int i = 0; i < devices.size(); i++)
			{
				this.devices.add((BtDevice)devices.get(i));
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	public int getCount() 
	{
		return devices.size();
	}
	
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		
		// A recycled row already carries its ViewHolder in its tag, so no lookups are repeated.
		if (convertView != null)
			holder = (ViewHolder) convertView.getTag();
		else 
		{
			convertView = View.inflate(context, R.layout.adapter_device, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.nameView 	        = convertView.findViewById(R.id.txt_name);
			holder.macView 				= convertView.findViewById(R.id.txt_mac);
			holder.stateView			= convertView.findViewById(R.id.tv_state);
			holder.connectedLayout			= convertView.findViewById(R.id.layout_connected);
			holder.disconnectButton		= convertView.findViewById(R.id.btn_disconnect);
		}
		
		final BtDevice device = getItem(position);
		
		// A null device leaves the recycled row showing whatever it displayed before.
		if(device != null)
		{
			String name = device.getName();
			String mac = device.getAddress();
			
			// Requires a non-null name. With an empty name the MAC moves to the name line and the
			// address line is cleared.
			if(!name.equals(""))
			{
				holder.nameView.setText(name);
				holder.macView.setText(mac);
			}
			else
			{
				holder.nameView.setText(mac);
				holder.macView.setText("");
			}

			int state = device.getState();
			switch (state)
			{
			// connecting
			case 1:
			// States 1 and 2 are both shown as connecting.
			case 2:
				holder.stateView.setText(R.string.title_connecting);
				holder.disconnectButton.setVisibility(View.GONE);
				break;
			// connected
			case 3:
				holder.disconnectButton.setText(R.string.bt_disp_disconnect);
				holder.disconnectButton.setVisibility(View.VISIBLE);
				holder.stateView.setText(R.string.bt_disp_connected);
				break;
			default:
				if(showConnectButton)
				{
					holder.disconnectButton.setText(R.string.bt_disp_state_connect);
					holder.disconnectButton.setVisibility(View.VISIBLE);
				}
				else
					holder.disconnectButton.setVisibility(View.GONE);
				holder.stateView.setText("");
				break;
			}
		}
		
		// The click handler is set again on every bind, so a recycled button acts on the device of
		// its current row.
		holder.disconnectButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(listener != null)
				{
					// State is read at click time, not bind time, so the action follows the
					// device's present state even if the row has not been redrawn.
					int state = device.getState();
					switch (state)
					{
					// connecting
					case 1:
					case 2:
						break;						
					// connected
					case 3:
						listener.onDisconnectClick(device);
						break;
					default:
						if(showConnectButton)
							listener.onConnectClick(device);						
						break;
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder 
	{
		TextView nameView;
		TextView macView;
		TextView stateView;
		LinearLayout connectedLayout;
		Button disconnectButton;
	}
	
	public interface DeviceActionListener
	{
		void onConnectClick(BtDevice device);
		void onDisconnectClick(BtDevice device);
	}
	
}
