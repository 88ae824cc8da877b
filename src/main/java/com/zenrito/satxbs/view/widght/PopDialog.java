/*
 * Builds a dialog with an optional title, a cancel button and a list of string options. Callers
 * attach an item click listener with setOnItemClick. Options can be added, removed and looked up
 * after construction, and every change notifies the list so it redraws. The options live in the
 * inner adapter's own ArrayList, copied from the array passed in.
 */
package com.zenrito.satxbs.view.widght;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopDialog {
	private Dialog dialog;
	private ListView lvItem;
	private Context context;
	private PopDialogNewAdapter popDialogNewAdapter;

	public PopDialog(Context context, String[] stringArray) {
		// Both short constructors pass true for isCancle and differ only in whether a title is
		// given.
		this(context, null, stringArray, true);
	}

	public PopDialog(Context context, String topTitle, String[] stringArray){
		this(context, topTitle, stringArray, true);
	}
	
	public PopDialog(Context context, String topTitle, String[] stringArray,
			boolean isCancle) {
		super();
		this.context = context;
		
		int listWidth;

		dialog = new Dialog(context, R.style.customerDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View inflate = LayoutInflater.from(context).inflate(R.layout.pop_dialog_new, null);
		TextView tvTitle = (TextView) inflate.findViewById(R.id.tvTitle);
		TextView tvCancle = (TextView) inflate.findViewById(R.id.tvCancel);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss(); 
			}
		});
		lvItem = (ListView) inflate.findViewById(R.id.lvItem);
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	
		// The list width is the raw display width minus four times dipToPx(16); if that gives 48
		// on a 1080-pixel display, the list is 888 pixels wide.
		listWidth = manager.getDefaultDisplay().getWidth() - DisplayUtils.dipToPx(this.context, 16) * 4;
		// The layout params come from the inflated layout file and are changed in place, so only
		// the width is overridden.
		ViewGroup.LayoutParams layoutParams = lvItem.getLayoutParams();
		layoutParams.width = listWidth;
		lvItem.setLayoutParams(layoutParams);
		
		// A null or empty title hides the title view entirely instead of leaving a blank row.
		if(topTitle==null||topTitle.isEmpty()){
			tvTitle.setVisibility(View.GONE);
		}else{
			tvTitle.setText(topTitle);
		}
		dialog.setContentView(inflate);
		popDialogNewAdapter = new PopDialogNewAdapter(stringArray);
		lvItem.setAdapter(popDialogNewAdapter);
		popDialogNewAdapter.notifyDataSetChanged();
	}

	public void show() {
		// Shows only when not already showing, so repeated calls do nothing extra.
		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * 点击外面可以消除
	 *
	 * @param flag
	 */
	public void setCanceledOnTouchOutside(boolean flag) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(flag);
		}
	}

	public void cancel() {
		if (dialog.isShowing())
			dialog.dismiss();
	}

	public void setCancelListener(DialogInterface.OnCancelListener onCancelListener)
	{
		dialog.setOnCancelListener(onCancelListener);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
		dialog.setOnDismissListener(dismissListener);
	}
	
	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void removeItem(int postion){
		// Positions at or beyond the count are ignored; a negative position reaches
		// ArrayList.remove.
		if(postion<popDialogNewAdapter.getCount()){
			popDialogNewAdapter.items.remove(postion);
			popDialogNewAdapter.notifyDataSetChanged();
		}
	}

	public int addItem(String item){
		popDialogNewAdapter.items.add(item);
		popDialogNewAdapter.notifyDataSetChanged();
		// Returns the index of the appended item, which is always the last index.
		return popDialogNewAdapter.items.size()-1;
	}

	public boolean removeItem(String key){
		// Removes only the first equal entry and reports whether one was found; the list is
		// notified either way.
		boolean result = popDialogNewAdapter.items.remove(key);
		popDialogNewAdapter.notifyDataSetChanged();
		return result;
	}

	public int getItemPosition(String item){
		int result = -1;
		int len = popDialogNewAdapter.items.size();
		String it;
		// The loop does not stop at a match, so with duplicate strings the last matching index
		// wins; -1 means not found.
		for(int i = 0; i < len; i++){
			it = popDialogNewAdapter.items.get(i);
			if(it.equals(item)){
				result = i;
			}
		}
		return result;
	}

	public boolean hasItem(String item){
		return popDialogNewAdapter.items.contains(item);
	}

	public int getCount() {
		return popDialogNewAdapter.getCount();
	}

	/**
	 * getItem returns null and every id is 0; instead each row view carries its string as its tag,
	 * so a click listener can read it with view.getTag().
	 */
	private class PopDialogNewAdapter extends BaseAdapter{
		private List<String> items;

		public PopDialogNewAdapter(String[] stringArray) {
			items = new ArrayList<>();
			items.addAll(Arrays.asList(stringArray));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when the ListView offers one and inflates a new row only when
			// there is none.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.first_item_pop_dialog_new, null);

			}

			TextView tvItem = (TextView) convertView
					.findViewById(R.id.tvItem);

			String item = items.get(position);
			convertView.setTag(item);
			tvItem.setText(item);

			return convertView;
		}
	}

	public void setOnItemClick(AdapterView.OnItemClickListener listener){
		lvItem.setOnItemClickListener(listener);
	}
}
