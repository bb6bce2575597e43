/*
 * The launcher screen: a toolbar that doubles as the action bar, and a tab strip tied to a
 * ViewPager whose pages MainPagerAdapter supplies. Submitting a query in the search box starts
 * SearchActivity with the query under Define.SEARCH_EXTRA. The search box gets its toolbar item
 * only after the options menu is inflated.
 */
package com.velbevik.dailyfunnypics

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.velbevik.dailyfunnypics.base.BaseActivity
import com.velbevik.dailyfunnypics.base.BasePresenter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.ui.search.SearchActivity
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity<BasePresenter<*>>() {

    override fun getDefaultLayout(): Int = R.layout.activity_main

    override fun initPresenter() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar has to be the action bar before onCreateOptionsMenu can inflate the search
        // item into it.
        setSupportActionBar(mToolBarMain)
        mToolBarMain.setTitleTextColor(Color.WHITE)
        mVpMain.adapter = MainPagerAdapter(supportFragmentManager)
        // The tabs take their count and titles from the pager's adapter, so the adapter is set
        // first.
        mTabMain.setupWithViewPager(mVpMain)
        // A submitted query opens the search screen with the typed words.
        mSearchViewMain.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // A null query is passed on as a null extra.
                startActivity(Intent(this@MainActivity, SearchActivity::class.java)
                        .putExtra(Define.SEARCH_EXTRA, query))
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        // The search item exists only once the menu above is inflated, so the search view is
        // hooked up here and not in onCreate.
        mSearchViewMain.setMenuItem(menu.findItem(R.id.action_search))
        return true
    }

    // Connection errors show nothing on this screen.
    override fun showErrorConnect() {
    }
}
