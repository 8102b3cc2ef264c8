/*
 * Lists questions, one row per UQuestion, with the title cut to 13 characters. A marker text view
 * shows a red check mark when any of the question's options has seq 1. Its layout-defined
 * visibility and text are saved once per inflated row and restored on every bind, so a check mark
 * set for one question never carries over to another row that reuses the view.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.UOption;
import com.veltanex.spuu.model.UQuestion;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;

	private List<UQuestion> mlistData;
	
	private List<UOption> optionS =null;

	public QuestionAdapter(Context context,
			List<UQuestion> mlistData) {
		mInflater = LayoutInflater.from(context);
		this.mlistData = mlistData;
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.question_list_item,
					null);
			holder.text1=(TextView) convertView.findViewById(R.id.textView_integral);
			holder.text2=(TextView) convertView.findViewById(R.id.list_item_text);
			// Remembers the marker's visibility and text as inflated from the layout, before any
			// bind changes them.
			holder.integralVisibility = holder.text1.getVisibility();
			holder.integralText = holder.text1.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView textView_integral=holder.text1;
		TextView list_item_text=holder.text2;
		// Restoring the saved defaults here undoes a check mark left by the row's previous
		// question.
		textView_integral.setVisibility(holder.integralVisibility);
		textView_integral.setText(holder.integralText);
		String titleText=mlistData.get(position).getTitle();
		// A title longer than 13 characters keeps its first 13 and gets "..", so a 20-character
		// title shows 13 characters plus "..".
		if (titleText.length() > 13) {
			titleText = titleText.substring(0, 13);
			titleText += "..";
		}
		list_item_text.setText(titleText);
		optionS=mlistData.get(position).getOptionList();
		
		// Stops at the first option with seq 1, shows the marker and sets it to a red check mark
		// parsed from HTML; if no option matches, the restored defaults stay.
		for(UOption u:optionS){
			if(u.getSeq()==1){
				String y="<font color=\"#ff0000\">√</font>";
				Spanned yes = Html.fromHtml(y);
				textView_integral.setVisibility(View.VISIBLE);
				textView_integral.setText(yes);
				break;
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img1;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
		public RelativeLayout container;
		private int integralVisibility;
		private CharSequence integralText;
	}
}
