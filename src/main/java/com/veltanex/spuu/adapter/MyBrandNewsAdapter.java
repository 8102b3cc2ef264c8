/*
 * Adapter that shows a list of SpUserNews in a ListView. Rows reuse their views through a
 * ViewHolder kept in the row's tag. Each bind sets the dot's visibility, the title text and
 * colour, and the author and time line from the item at that position. setNotifyDataSetChanged
 * swaps in a whole new list and redraws.
 */
package com.veltanex.spuu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltanex.spuu.R;
import com.veltanex.spuu.model.SpUserNews;

import java.util.List;

/**
 * 品牌新闻列表：每行显示标题、作者和发布时间；未读（isReaded 为 0）的新闻标题前有红点、标题颜色深，
 * 已读的无红点、标题灰色。
 */
public class MyBrandNewsAdapter extends BaseAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Must not be null, because getCount calls size() on it.
	 */
	private List<SpUserNews> mList;

	public MyBrandNewsAdapter(Context context, List<SpUserNews> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/** 换成新的数据并刷新列表 */
	public void setNotifyDataSetChanged(List<SpUserNews> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not follow items when the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mybrand_news_item, parent, false);
			holder = new ViewHolder();
			holder.unread = convertView.findViewById(R.id.mybrand_news_unread);
			holder.title = (TextView) convertView.findViewById(R.id.mybrand_news_title);
			holder.info = (TextView) convertView.findViewById(R.id.mybrand_news_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SpUserNews news = mList.get(position);
		boolean readed = news.getIsReaded() != 0;
		// INVISIBLE rather than GONE keeps the dot's space, so read and unread titles line up.
		holder.unread.setVisibility(readed ? View.INVISIBLE : View.VISIBLE);
		holder.title.setText(news.getTitle());
		holder.title.setTextColor(mContext.getResources().getColor(
				readed ? R.color.mybrand_news_title_read : R.color.mybrand_news_title_unread));
		// Author and time are joined with two spaces; a null value prints as "null".
		holder.info.setText(news.getAuthor() + "  " + news.getPublishTime());
		return convertView;
	}

	private static class ViewHolder {
		View unread;
		TextView title;
		TextView info;
	}
}
