/*
 * Lets the user type a product search, showing saved history while the box is empty and server
 * suggestions while it has text, plus hot keywords requested once on creation. Text edits go
 * through showSuggestions, which serves a per-keyword cache or requests suggestions, and
 * re-renders only if the box still holds the same text. Every chosen keyword ends in search, which
 * either hands it back to the calling results page or opens a new results page, then closes this
 * screen. History is one comma-joined preference string, oldest first, held at ten entries once it
 * reaches ten.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.Result;
import com.mivivel.android.db.PreferenceSetting;
import com.mivivel.android.http.AsyncHttpResponseHandler;
import com.mivivel.android.http.RequestParams;
import com.mivivel.android.util.LogUtil;
import com.mivivel.android.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity{
	
	private TextView cancle;
	private ImageView search_delete;
	private LinearLayout search_history_layout;
	private EditText search_edit;
	private LinearLayout search_history;
	private RelativeLayout search_history_title;
	private ImageView clear_history; //清除历史记录
	private LinearLayout search_hot;
	
	/**
	 * Keyword passed in by the caller; Enter later overwrites it with the submitted text.
	 */
	private String search_keyword;
	
	/**
	 * Raw stored history string, reloaded by initHistoryView and emptied by the clear button.
	 */
	private String historys; //历史记录
	/**
	 * History split in stored order, oldest first; saveSetKeyWord compares its length with the set
	 * size.
	 */
	private String[] historyArr;
	/**
	 * Holds the same entries as historyArr in insertion order, so saveSetKeyWord can drop
	 * duplicates and move entries to the end. It is built only in initHistoryView when history
	 * exists, and is null until then.
	 */
	private LinkedHashSet<String> sets;
	
	/**
	 * Suggestion cache keyed by the exact typed text. searchProduct fills it, showSuggestions
	 * reads it, and nothing here clears it.
	 */
	private HashMap<String,String[]> resultHashMap = new HashMap<String,String[]>();
	
	/**
	 * Assigned from the hot-key response before initHotSearchView runs, because addHotKeyItemView
	 * reads its length to find the last item.
	 */
	private String[] hotkeys; //热搜词
	
	/**
	 * True when a non-empty keyword was passed in. This makes search return the keyword as an
	 * activity result instead of opening a new results page.
	 */
	private boolean isFromSearchResult; //是否来源于搜索结果页面
	
	private boolean hasIntentJump;//是否已经跳转，防止多次进行跳转
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.search_activity);
		
		search_keyword = getIntent().getStringExtra("search_keyword");
		if(StringUtils.isNotNullOrEmpty(search_keyword)) 
			isFromSearchResult = true;
		
		// initLayout must run first because initHistoryView uses the views it binds.
		initLayout();
		
		initHistoryView();
		
		// Hot keys are requested once per creation, and their rows are appended to search_hot.
		getHotKey();
	}
	
	/** 初始化布局 */
	private void initLayout() {
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_delete = (ImageView) findViewById(R.id.search_delete);
		search_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which hides this button and reloads
				// history.
				search_edit.setText("");
			}
		});
		search_edit = (EditText) findViewById(R.id.search_edit);
		// The keyword is prefilled with the cursor at its end before the watcher is attached, so
		// it sends no suggestion request.
		if(StringUtils.isNotNullOrEmpty(search_keyword)) {
			search_edit.setText(search_keyword);
			search_edit.setSelection(search_keyword.length());
			search_delete.setVisibility(View.VISIBLE);
		}
		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(StringUtils.isNotNullOrEmpty(s.toString())) {
					search_delete.setVisibility(View.VISIBLE);
				} else {
					search_delete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text goes to showSuggestions. Emptying the box re-reads history
				// from preferences and rebuilds its rows.
				String key = s.toString();
				if(StringUtils.isNotNullOrEmpty(key)) {
					showSuggestions(key);
				} else {
					initHistoryView();
				}
			}
		});
		search_edit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey fires for both the down and up events of Enter. hasIntentJump stays true
				// after the first, so only one save and one navigation happen. Returning false
				// leaves the key to default handling.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					if(StringUtils.isNotNullOrEmpty(search_edit.getText().toString())&&!hasIntentJump) {
						hasIntentJump = true;
						search_keyword = search_edit.getText().toString();
						// History is saved before search, because search finishes the activity.
						saveSetKeyWord(search_keyword); //保存到本地
						search(search_keyword);
					}
				}
				return false;
			}
		});
		
		search_history_layout = (LinearLayout) findViewById(R.id.search_history_layout);
		
		search_history_title = (RelativeLayout) findViewById(R.id.search_history_title);
		
		search_history = (LinearLayout) findViewById(R.id.search_history);
		clear_history = (ImageView) findViewById(R.id.clear_history);
		clear_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the stored string and every in-memory copy, so a later saveSetKeyWord
				// starts from empty history.
				PreferenceSetting.saveStringData("search_history", "");
				historys = "";
				sets.clear();
				historyArr = null;
				search_history.removeAllViews();
				search_history_layout.setVisibility(View.GONE);
			}
		});
		
		search_hot = (LinearLayout) findViewById(R.id.search_hot);
	}
	
	/** 初始化搜索历史view */
	private void initHistoryView() {
		historys = PreferenceSetting.getStringData("search_history"); //历史记录
		if(StringUtils.isNotNullOrEmpty(historys)) {
			search_history_title.setVisibility(View.VISIBLE);
			search_history.removeAllViews();
			// Rows are added from the end of the array, so the newest entry is on top. For
			// example, "a,b,c" shows c, b, a, and a (index 0) is last with its divider hidden.
			historyArr = historys.split(",");
			sets = new LinkedHashSet<String>();
			for(int i=historyArr.length-1;i>=0;i--) {
				search_history.addView(addHistoryItemView(historyArr[i],i));
			}
			// The set keeps stored order, oldest first, which saveSetKeyWord relies on.
			for(int i=0;i<historyArr.length;i++) {
				sets.add(historyArr[i]);
			}
		} else {
			// Only the outer block is hidden; the title visibility is left unchanged.
			search_history_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化热搜view
	 */
	private void initHotSearchView(String[] keys) {
		// A null or empty array adds nothing.
		if(keys!=null&&keys.length>0) {
			for(int i=0;i<keys.length;i++) {
				search_hot.addView(addHotKeyItemView(keys[i],i));
			}
		}
	}
	
	private void showSuggestions(String search_keyword) {
		// The title is hidden because the list now shows suggestions rather than history.
		search_history_title.setVisibility(View.GONE);
		// Lookup is by exact text, so "ab" and "ab " are separate cache entries.
		String[] result = resultHashMap.get(search_keyword);
		if(result!=null) {
			search_history.removeAllViews();
			// Cached suggestions are listed in reverse, and index 0 is rendered last.
			for(int i=result.length-1;i>=0;i--) {
				search_history.addView(addHistoryItemView(result[i],i));
			}
			search_history_layout.setVisibility(View.VISIBLE);
		} else {
			// On a cache miss, suggestions are requested without a progress dialog. The handler
			// caches the reply and calls back here only if the text is unchanged, and that second
			// call hits the cache.
			searchProduct(false,search_keyword);
		}
	}
	
	/** 添加View */
	private View addHistoryItemView(final String text,int id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View itemView = inflater.inflate(R.layout.search_history_item, null);
		TextView keyword = (TextView) itemView.findViewById(R.id.keyword);
		keyword.setText(text);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tapped history or suggestion row is saved to history before searching.
				if(StringUtils.isNotNullOrEmpty(text)) {
					saveSetKeyWord(text); //保存到本地
					search(text);
				}
			}
		});
		TextView line = (TextView) itemView.findViewById(R.id.line);
		// Both callers render index 0 last, so that row drops its divider.
		if(id==0) 
			line.setVisibility(View.GONE);
		
		return itemView;
	}
	
	/** 添加View */
	private View addHotKeyItemView(final String text,int id) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View itemView = inflater.inflate(R.layout.search_history_item, null);
		TextView keyword = (TextView) itemView.findViewById(R.id.keyword);
		keyword.setText(text);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtils.isNotNullOrEmpty(text)) {
					// Hot keys are searched without being saved to history.
					search(text);
				}
			}
		});
		TextView line = (TextView) itemView.findViewById(R.id.line);
		// Hot rows are added in order, so the last index drops its divider. This needs hotkeys to
		// be assigned already.
		if(id==hotkeys.length-1) {
			line.setVisibility(View.GONE);
		}
			
		
		return itemView;
	}
	
	/** 保存历史记录到本地 */
	private void saveSetKeyWord(String key) {
		if(StringUtils.isNotNullOrEmpty(historys)) {
			// If the key is new, the set grows past historyArr's length, and at ten entries the
			// oldest is dropped. A repeated key is removed and re-added so it moves to the end.
			// For "a,b,c", key b gives "a,c,b" and key d gives "a,b,c,d".
			sets.add(key);
			if(sets.size()!=historyArr.length) {
				if(historyArr.length==10) {
					sets.remove(historyArr[0]);
				}
			} else {
				sets.remove(key);
				sets.add(key);
			}
			
			StringBuffer sb = new StringBuffer();
			Iterator<String> its = sets.iterator();
			while(its.hasNext()) {
				String str = its.next();
				sb.append(str+",");
			}
			// Drops the trailing comma, so "a,c,b," becomes "a,c,b".
			if(sb.toString().length()>1)
				PreferenceSetting.saveStringData("search_history", sb.toString().substring(0,sb.toString().length()-1));
			else 
				PreferenceSetting.saveStringData("search_history", key);
		} else {
			// With no stored history yet, the key alone becomes the history.
			PreferenceSetting.saveStringData("search_history", key);
		}
	}
	
	/** 搜索商品 */
	public void search(String text) {
		// Both branches finish this screen. A results-page caller receives the keyword through
		// setResult; otherwise a new results page is started with it.
		if(isFromSearchResult) {
			Intent intent = new Intent();
			intent.putExtra("search_keyword", text);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, SearchResultActivity.class);
			intent.putExtra("search_keyword", text);
			startActivity(intent);
			finish();
		}
	}
	
    /**
     * 获取热搜词
     *
     */
    public void getHotKey(){
    	
    	String baseURL = "https://api.store.example/api/products/hotkeys";
	    RequestParams params = new RequestParams();
	    client.get(baseURL, params, new AsyncHttpResponseHandler() {
	    	// resultCode records the outcome for finishToast: 1 parsed, 2 JSON error or json_error
	    	// code, 3 server message in msg, -1 empty body.
	    	private int resultCode = -1;// 返回码
	    	private String msg = "";// 错误提示
	    	
	    	@Override
	    	public void onStart() {
	    		super.onStart();
	    		showProgress();
	    	}
	
	    	@Override
	    	public void onFinish() {
	    		super.onFinish();
	    		dismissProgress();
	    		finishToast(resultCode, msg);
	    	}
	
	    	@Override
	    	public void onSuccess(String content) {
	    		super.onSuccess(content);
	
	    		if (!TextUtils.isEmpty(content)) {//服务器返回成功可以处理
	    			Result result = Result.parseResult(content);
	    			if(result.getCode().equals("200")) {
	    				try {
	            			JSONObject jsonObject = new JSONObject(result.getData());
	            			LogUtil.e("data1 : "+jsonObject.toString());
	            			// The data field is decoded by Gson as a plain string array. It is
	            			// assigned before initHotSearchView, because the row builder reads its
	            			// length.
	            			String jsonString = jsonObject.getString("data");
	            			Gson gson = new Gson();
	            			Type lt = new TypeToken<String[]>() {}.getType();
	            			hotkeys = gson.fromJson(jsonString, lt);
	            			initHotSearchView(hotkeys);
	            			resultCode = 1;
	            		} catch (JSONException e) {
	            			resultCode = 2;
	            			e.printStackTrace();
	            		}
	    			}  else if (result.getCode().equals("json_error")) {
	    				resultCode = 2;
	    			} else {
	    				msg = result.getMsg();
	    				resultCode = 3;
	    			}
	    		}else {
	    			resultCode = -1;
	    		}
	    	}
	
	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		super.onFailure(error, content);
	    		// Failure dismisses the progress and shows the generic network prompt.
	    		dismissProgress();
	    		showPromptToast(getString(R.string.web_fail));
	    	}
		});
    }
	
	
	/**
     * 搜索商品
     *
     */
    public void searchProduct(final boolean showDialog,final String search_keyword){
    	
    	String baseURL = "https://api.store.example/api/products/suggestName";
	    RequestParams params = new RequestParams();
	    // The typed text is sent as the name parameter.
	    params.put("name", search_keyword);
	    client.get(baseURL, params, new AsyncHttpResponseHandler() {
	    	private int resultCode = -1;// 返回码
	    	private String msg = "";// 错误提示
	    	
	    	@Override
	    	public void onStart() {
	    		super.onStart();
	    		// Suggestion requests from showSuggestions pass false, so typing never shows a
	    		// dialog.
	    		if(showDialog)
	    			showProgress();
	    	}
	
	    	@Override
	    	public void onFinish() {
	    		super.onFinish();
	    		dismissProgress();
	    		finishToast(resultCode, msg);
	    	}
	
	    	@Override
	    	public void onSuccess(String content) {
	    		super.onSuccess(content);
	
	    		if (!TextUtils.isEmpty(content)) {//服务器返回成功可以处理
	    			Result result = Result.parseResult(content);
	    			if(result.getCode().equals("200")) {
	    				try {
	            			JSONObject jsonObject = new JSONObject(result.getData());
	            			LogUtil.e("data1 : "+jsonObject.toString());
	            			jsonObject.getString("data");
	            			
	            			JSONArray jsonArray = jsonObject.getJSONArray("data");
	            			// The array is sized to the response, so an empty array is also cached
	            			// and renders no rows.
	            			String[] datas = new String[jsonArray.length()];
	            			for(int x=0;x<jsonArray.length();x++) {
	            				String data = jsonArray.getString(x);
	            				// Copied by index so the cached array keeps the server order;
	            				// showSuggestions then lists it in reverse.
	            				datas[x] = data;
	            			}
	            			// The result is cached even if the text has since changed, so
	            			// returning to that text needs no request.
	            			resultHashMap.put(search_keyword, datas);
	            			// 只显示当前输入的联想词
	            			if(search_keyword.equals(search_edit.getText().toString())) {
	            				showSuggestions(search_keyword);
	            				search_history_layout.setVisibility(View.VISIBLE);
	            			}
	            			
	            			resultCode = 1;
	            		} catch (JSONException e) {
	            			resultCode = 2;
	            			e.printStackTrace();
	            		}
	    			}  else if (result.getCode().equals("json_error")) {
	    				resultCode = 2;
	    			} else {
	    				msg = result.getMsg();
	    				resultCode = 3;
	    			}
	    		}else {
	    			resultCode = -1;
	    		}
	    	}
	
	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		super.onFailure(error, content);
	    		dismissProgress();
	    		showPromptToast(getString(R.string.web_fail));
	    	}
		});
    }
	
}
