package com.peltara.wx.common.component.view;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltara.wx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The load-more lists ask for the next page once when they come to rest at their end, not again
 * until the load completes, and MyCircleLoadMoreListView asks no more after the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

	private Activity activity;
	private int nextPageCalls;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		nextPageCalls = 0;
	}

	/**
	 * Lays the list out tall enough to show every row, then lets it come to rest.
	 */
	private void restAtEnd(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private ArrayAdapter<String> rows() {
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c"));
	}

	@Test
	public void circleListStopsAtTheLastPage() {
		MyCircleLoadMoreListView list = new MyCircleLoadMoreListView(activity);
		list.setAdapter(rows());
		list.setOnRefreshListener(new MyCircleLoadMoreListView.OnRefreshListener() {
			@Override
			public void onShowNextPage() {
				nextPageCalls++;
			}
		});

		restAtEnd(list);
		assertEquals(1, nextPageCalls);
		// Still loading: no second request.
		restAtEnd(list);
		assertEquals(1, nextPageCalls);

		// A full page came: the next rest at the end asks again.
		list.showMoreComplete(true);
		restAtEnd(list);
		assertEquals(2, nextPageCalls);

		// The last page came: no more requests, the footer shows its hint.
		list.showMoreComplete(false);
		restAtEnd(list);
		restAtEnd(list);
		assertEquals(2, nextPageCalls);
		assertEquals(View.VISIBLE, list.findViewById(R.id.footer_hint).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.footer_progressBar).getVisibility());
	}

	@Test
	public void footerListAsksAgainOnlyAfterShowMoreComplete() {
		PullFooterMoreListView list = new PullFooterMoreListView(activity);
		list.setAdapter(rows());
		list.setOnRefreshListener(new PullFooterMoreListView.OnRefreshListener() {
			@Override
			public void onShowNextPage() {
				nextPageCalls++;
			}
		});

		restAtEnd(list);
		assertEquals(1, nextPageCalls);
		restAtEnd(list);
		assertEquals(1, nextPageCalls);

		list.showMoreComplete();
		restAtEnd(list);
		assertEquals(2, nextPageCalls);
	}
}
