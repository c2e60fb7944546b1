/*
 * Subscription tab that downloads an XML list of papers and shows their titles in a plain
 * ListView. loadPapers runs a NetConnection on a new thread, and the answer comes back through
 * onDataReady or onDataError. onDataReady parses the XML with parsePapers before setting the
 * adapter. A broadcast of NewsTabActivity.NEWSTAB__MENU_REFRESH reloads the list, and Back and
 * Menu go to the tab host passed in the extra "HomeActivity". onDestroy unregisters the receiver
 * registered in onCreate and recycles the last connection.
 */
package com.sohu.newsclientcankaoxiaoxi.nui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sohu.newsclientcankaoxiaoxi.R;
import com.sohu.newsclientcankaoxiaoxi.comm.Utility2_1;
import com.sohu.newsclientcankaoxiaoxi.inter.ITabHostMenuHandler;
import com.sohu.newsclientcankaoxiaoxi.net.BaseEntity;
import com.sohu.newsclientcankaoxiaoxi.net.IEventListener;
import com.sohu.newsclientcankaoxiaoxi.net.NetConnection;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The subscription tab: the list of papers subscribed to, from the news server.
 */
public class HomeActivity2 extends Activity implements IEventListener {

	private ITabHostMenuHandler tabHost;
	private ListView paperList;
	/**
	 * Holds only the latest connection: a refresh replaces it, and onDestroy recycles whichever is
	 * current.
	 */
	private NetConnection netConnection;

	// 菜单刷新
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPapers();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = (ITabHostMenuHandler) getIntent().getSerializableExtra("HomeActivity");
		paperList = new ListView(this);
		setContentView(paperList);
		registerReceiver(refreshReceiver, new IntentFilter(NewsTabActivity.NEWSTAB__MENU_REFRESH));
		loadPapers();
	}

	/**
	 * Built here on the UI thread, so the results come back to it; run on a worker thread.
	 */
	private void loadPapers() {
		// Type 1 asks for text, so entity.getObject() in onDataReady is the response body as a
		// String.
		netConnection = new NetConnection(new BaseEntity(getString(R.string.subscribe_url), 1), this);
		new Thread(netConnection).start();
	}

	@Override
	public void onDataReady(BaseEntity entity) {
		List<String> titles = new ArrayList<String>();
		try {
			// A parse failure, a null body or a non-String result all go to onDataError without
			// touching the adapter, so the list already shown stays.
			for (PaperHistory paper : parsePapers((String) entity.getObject())) {
				titles.add(paper.getTitle());
			}
		} catch (Exception e) {
			onDataError(entity);
			return;
		}
		// Each load sets a new adapter that replaces the previous list; XML without paper elements
		// gives an empty list.
		paperList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	/**
	 * The list: &lt;paper subId termId title rurl/&gt; elements.
	 */
	private List<PaperHistory> parsePapers(String xml) throws Exception {
		List<PaperHistory> papers = new ArrayList<PaperHistory>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Only START_TAG events named "paper" count, so other elements and nesting are ignored,
		// and a missing attribute becomes null. Example: <list><paper title="A"/><paper
		// title="B"/></list> gives two papers titled A and B.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "paper".equals(parser.getName())) {
				PaperHistory paper = new PaperHistory();
				paper.setSubId(parser.getAttributeValue(null, "subId"));
				paper.setTermId(parser.getAttributeValue(null, "termId"));
				paper.setTitle(parser.getAttributeValue(null, "title"));
				paper.setRurl(parser.getAttributeValue(null, "rurl"));
				papers.add(paper);
			}
		}
		return papers;
	}

	@Override
	public void onDataError(BaseEntity entity) {
		Toast.makeText(this, R.string.subscribeLoadError, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return Utility2_1.handKeyToTabHost(tabHost, keyCode, event, getClass().getSimpleName())
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, so a later refresh broadcast no longer reaches
		// this destroyed screen.
		unregisterReceiver(refreshReceiver);
		netConnection.recycle();
		super.onDestroy();
	}
}
