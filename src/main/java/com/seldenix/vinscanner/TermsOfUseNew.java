/*
 * Shows the terms of use or privacy policy as rows of HTML-formatted text in a ListView, each row
 * taken from a string array resource and drawn by MyAdapter. The segmented radio group switches
 * documents through setTerms and setPrivacy, both of which rebuild the list and adapter. Scrolling
 * the terms to its last row enables the accept button, which stores the acceptance timestamp and
 * opens LoginScreen unless the screen was opened as a re-attempt. Back is consumed, and in
 * re-attempt mode every key is.
 */
package com.seldenix.vinscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.seldenix.vinscanner.custom.SegmentedRadioGroup;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * This class loads Terms Of Use html pages in text view and provides accept
 * button EULA time stamp is taken from this class.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class TermsOfUseNew extends Activity {

	private Button accept;
	private Context context;
	private DbWrapper dbWrapper;
	private SegmentedRadioGroup radioGroup;
	private boolean isTerms = true;
	private LinearLayout buttonsLayout;
	private boolean isReAttempt = false;
	private ListView listView;
	private String url = "English_Terms of use.htm";
	private String policyUrl = "English_Privacy.htm";
	/**
	 * Backing list shared by every adapter that reloadData builds; clearList empties it in place
	 * rather than replacing it.
	 */
	private List<String> list = new ArrayList<>();
	private MyAdapter adapter;
	private int mOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use_new);
		context = this;
		dbWrapper = new DbWrapper();
		Intent intent = getIntent();
		if (intent != null) {
			isReAttempt = intent.getBooleanExtra(Constants.EULA_REATTEMPT, false);
		}
		listView = (ListView) findViewById(R.id.lv);
		accept = (Button) findViewById(R.id.btn_accept);
		radioGroup = (SegmentedRadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if (id == R.id.rb_terms) {
					setTerms();
				} else if (id == R.id.rb_pri_policy) {
					setPrivacy();
				}
			}

		});
		accept.setOnClickListener(listener);
		// isTerms still holds its initial true here, so the terms document is loaded first.
		if (isTerms) {
			setTerms();
		} else {
			setPrivacy();
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True once the last row is on screen: with 30 rows, first 22 and 8 visible give
				// 23 + 8 = 31 > 30, while first 21 gives 30 and does not enable.
				if ((firstVisibleItem + 1) + visibleItemCount > totalItemCount) {
					if (isTerms) {
						accept.setEnabled(true);
						accept.setBackgroundResource(R.drawable.model_child_item_button);
						accept.setTextColor(Color.BLACK);
					}
				}
			}
		});

	}

	private void setTerms() {
		isTerms = true;
		reloadData("");
	}

	private void setPrivacy() {
		isTerms = false;
		reloadData("");
	}

	private String readTxt(String url) {
		String result = null;
		try {
			InputStream inputStream = getAssets().open(url);
			result = IOUtils.toString(inputStream);
		} catch (IOException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		}
		return result;
	}
	// Clears old list
	private void clearList() {
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<>();
		}
	}

	private void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void reloadData(final String text) {
		clearList();
		// The array depends on isTerms, so callers must set that flag before calling reloadData.
		int arrayId = (isTerms) ? R.array.terms_array : R.array.privacy_policy;
		String[] rows = getResources().getStringArray(arrayId);
		final int size = rows.length;
		for (int j = 0; j < size; ++j) {
			list.add(rows[j]);
		}
		// One extra row follows the array contents, so the list holds one more item than the
		// resource array, and the scroll check counts it.
		list.add("");
		// A new adapter is built on every reload; MyAdapter reads isTerms while drawing rows, so
		// its styling follows the current document.
		adapter = new MyAdapter(context, R.layout.lv_child, list);
		listView.setAdapter(adapter);
		refresh();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_accept:
					if (!isReAttempt) {
						Date date = new Date();
						// The format and zone come from Constants, and the value is stored only if
						// Utils.isValidString accepts it.
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.dateFormat);
						sdf.setTimeZone(TimeZone.getTimeZone(Constants.timeZone));
						String eulaAcceptedDate = sdf.format(date);

						if (Utils.isValidString(eulaAcceptedDate)) {
							dbWrapper.addSharedPref(context, Constants.EULA_TIMESTAMP,
									eulaAcceptedDate);
						}
						Intent intent = new Intent(context, LoginScreen.class);
						startActivity(intent);
					}
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isReAttempt) {
			return true;
		}
		// Back is consumed on key down and acted on in onKeyUp, where it finishes the screen
		// without recording acceptance.
		if (keyCode == KeyEvent.KEYCODE_BACK) { return true; }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isReAttempt) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true; // consume, don't let anything else handle the key press
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * onBackPress performs when the back click
	 */
	private void onBack() {
		finish();
	}

	public class MyAdapter extends ArrayAdapter<String> {
		private Typeface typeface;
		private int layoutId;
		private LayoutInflater inflater;

		public MyAdapter(Context context, int layoutId, List<String> lines) {
			// Resource id 0 goes to the base class because getView inflates layoutId itself.
			super(context, 0, lines);
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
			// The font asset is loaded once per adapter, which means once per reloadData call.
			typeface = Typeface.createFromAsset(context.getAssets(), Constants.font);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the tag, so the TextView is looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv_val);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String line = getItem(position);
			if (line != null) {
				// Each row is parsed as HTML, so markup in the resource strings is rendered.
				holder.tv.setText(Html.fromHtml(line));
				if (typeface != null) {
					holder.tv.setTypeface(typeface);
				}
				if (isTerms) {
					// In the terms, the first row gets terms_color and the rest black; in the
					// policy, the first two rows are centred and the rest left-aligned.
					if (position == 0) {
						holder.tv.setTextColor(getResources().getColor(R.color.terms_color));
					} else {
						holder.tv.setTextColor(Color.BLACK);
					}
				} else {
					holder.tv.setTextColor(Color.BLACK);
					if (position == 0 || position == 1) {
						holder.tv.setGravity(Gravity.CENTER);
					} else {
						holder.tv.setGravity(Gravity.LEFT);
					}
				}
				// Linkify runs after setText, so URLs, email addresses, phone numbers and map
				// addresses in the row become tappable.
				Linkify.addLinks(holder.tv, Linkify.ALL);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView tv;
	}
}
