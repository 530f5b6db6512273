/*
 * Lists report templates grouped by body part, one pager page and tab per body part, and either
 * lets the user edit them or, in selector mode, returns the tapped template text to the caller.
 * refresh reloads the body parts from the database, rebuilds the tab mediator, restores the last
 * viewed tab by name, and updates the toolbar totals. The last tab name is kept in shared
 * preferences across visits. Edits go through ReportTemplateEditorDialog, which writes to the
 * database and then refreshes without a new query; the reset menu action rebuilds the template
 * data and then queries again.
 */
package com.philips.h.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.philips.h.android.adapter.PartTemplate
import com.philips.h.android.adapter.ReportTemplatePagerAdapter
import com.philips.h.android.fragment.AppToolbar
import com.philips.h.android.util.db
import com.philips.h.android.util.insertAndTrimBodyPartData
import com.philips.h.android.widget.ReportTemplateEditorDialog
import com.philips.kutil.contentView
import com.philips.kutil.gson
import com.philips.kutil.savePref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Boolean extra; when true, tapping a template returns it instead of opening the editor.
 */
const val EXTRA_SHOW_AS_TEMPLATE_SELECTOR = "com.philips.h.android.EXTRA_SHOW_AS_TEMPLATE_SELECTOR"

/**
 * Result extra holding the chosen template text.
 */
const val EXTRA_SELECTED_TEMPLATE = "com.philips.h.android.EXTRA_SELECTED_TEMPLATE"

class ReportTemplateActivity : AppCompatActivity() {
  // 读取时总是从偏好设置中加载
  private var lastTab: String = ""
    get() = getSharedPreferences("${packageName}_pref.xml",
        Context.MODE_PRIVATE)
        .getString("lastTab", "")!!
    set(value) {
      // The field is kept in step with the preference, but the getter never reads it.
      field = value

      // 同时保存至偏好设置
      savePref(this, "lastTab", value)
    }

  /**
   * Read once from the intent; false when the extra is absent.
   */
  private val asSelector by lazy {
    intent.getBooleanExtra(EXTRA_SHOW_AS_TEMPLATE_SELECTOR, false)
  }
  /**
   * Scope for the initial load, the editor callback and the reset action.
   */
  val mainScope by lazy { MainScope() }
  private val reportTemplateEditorDialog by lazy {
    // refresh(true) skips the reload, so the adapter keeps its current list and only notifies and
    // recounts.
    ReportTemplateEditorDialog(this) {
      val bodyPartDao = db.bodyPartDao()
      // Actually update
      bodyPartDao.update(it)
      // And refresh UI
      refresh(true)
    }
  }

  private var tabLayoutMediator: TabLayoutMediator? = null

  /**
   * - `partTemplate`: Info represents a section;
   * - `index`:        specific index of an item inside the [partTemplate] being
   *                      clicked; value of -1 means add new item to list;
   */
  private val adapter = ReportTemplatePagerAdapter(this, { bodyPart, partTemplate ->
    reportTemplateEditorDialog.show(bodyPart, partTemplate, -1)
  }, { bodyPart, partTemplate, index ->
    if (asSelector) {
      // In selector mode the tapped template string goes back with RESULT_OK and the screen
      // closes.
      setResult(Activity.RESULT_OK, Intent()
          .putExtra(EXTRA_SELECTED_TEMPLATE, partTemplate.templates[index]))
      finish()
    } else {
      reportTemplateEditorDialog.show(bodyPart, partTemplate, index)
    }
  })

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_report_template)

    if (asSelector) {
      (supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar)
          .setTitleResource(R.string.select_template)
    }

    val pager = findViewById<ViewPager2>(R.id.pager)
    pager.adapter = adapter
    // The initial load queries the database.
    mainScope.launch {
      refresh()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.menu_report_template, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Reset is confirmed first; on success the remembered tab is cleared, so the first tab is
      // shown after the refresh.
      R.id.actionReset -> {
        AlertDialog.Builder(this)
            .setTitle(R.string.reset_template)
            .setMessage(R.string.content_reset_template)
            .setPositiveButton(R.string.confirm) { _, _ ->
              // 重置模板数据
              mainScope.launch {
                val result = insertAndTrimBodyPartData(this@ReportTemplateActivity, true
                )
                if (!result) {
                  // 初始化数据失败
                  Snackbar.make(this@ReportTemplateActivity.contentView!!, R.string.init_err_body_part,
                      Snackbar.LENGTH_LONG)
                      .setAction(R.string.ignore, {})
                      .show()
                } else {
                  // 保存状态并刷新
                  lastTab = ""
                  // 刷新(改为真实的数据)
                  refresh()
                }
              }

            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
      }
    }
    // Returns the superclass result even after handling reset.
    return super.onOptionsItemSelected(item)
  }

  /**
   * Remembers the current tab by body part name; an empty list or a page index out of range stores
   * an empty string.
   */
  override fun onPause() {
    super.onPause()

    // 保存状态
    lastTab = adapter.dataList.getOrNull(findViewById<ViewPager2>(R.id.pager).currentItem)?.name ?: ""
  }

  /**
   * When noQuery is true, the database reload and tab rebuild are skipped, and only the adapter
   * notification and the toolbar totals run.
   */
  suspend fun refresh(noQuery: Boolean = false) {
    if (!noQuery) {
      val bodyPartDao = db.bodyPartDao()
      val bodyParts = bodyPartDao.getAll()
      adapter.dataList.clear()
      adapter.dataList.addAll(bodyParts)

      // 刷新TabLayout
      val titles = adapter.dataList.map { it.name }
      // Detaching first keeps the old mediator from driving the tab layout alongside the new one.
      tabLayoutMediator?.detach()
      tabLayoutMediator =
          TabLayoutMediator(findViewById<TabLayout>(R.id.tab), findViewById<ViewPager2>(R.id.pager)) { tab, position ->
            tab.text = titles[position]
          }
      tabLayoutMediator?.attach()
      // Returns to the remembered tab by name; an unknown or empty name falls back to the first
      // tab, without animation.
      findViewById<ViewPager2>(R.id.pager).setCurrentItem(
          titles.indexOf(lastTab).let { if (it == -1) 0 else it }, false)
    }

    adapter.notifyBodyPartChanged(noQuery)

    // 更新toolbar上的统计信息
    val bodyPartSize = adapter.dataList.size
    var partTemplateSize = 0
    var templateSize = 0
    // templatesJson is a JSON array of strings, each itself a JSON PartTemplate, so it is decoded
    // twice. Example: one body part with two part templates of 3 and 4 entries adds 2 part
    // templates and 7 templates.
    adapter.dataList.forEach { bodyPart ->
      gson.fromJson<List<String>>(bodyPart.templatesJson)
          .map { gson.fromJson<PartTemplate>(it) }
          .let {
            partTemplateSize += it.size
            // 统计"模板"数量
            templateSize += it.fold(0) { acc, partTemplate -> acc + partTemplate.templates.size }
          }
    }

    // The subtitle shows the counts of body parts, part templates and templates.
    val toolbar = supportFragmentManager.findFragmentById(R.id.toolbar) as AppToolbar
    toolbar.subtitle = resources.getString(R.string.title_report_template, bodyPartSize,
        partTemplateSize, templateSize)
  }
}
