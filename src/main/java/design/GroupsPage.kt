/*
 * Builds a pager with one scrolling page per proxy group and keeps the tabs in step with it;
 * TabLayoutMediator makes one tab per adapter item, so the tab count follows groups.size. The
 * adapter builds each page as a ScrollView around a single vertical list, and each bind refills
 * that list with one row per proxy of the group at that position. Tapping a row hands the proxy's
 * name to a sender made for that page's position. Page changes go to a listener given uiStore and
 * names, and the saved group is selected on a later main-thread turn, once the adapter and tabs
 * are in place.
 */
package design

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.UiPreferences
import com.cyralix.caltanor.R
import com.cyralix.power.core.model.ProxyGroup
import com.google.android.material.tabs.TabLayoutMediator
import designbinding.LayoutProxyBinding
import util.getPixels
import util.layoutInflater
import util.root

/**
 * The proxy-group page: a tab titled by [names] and a list of proxies for each of [groups], the
 * group shown last opened first. The title of each group selected is saved in [uiStore]; a proxy
 * picked is sent as [GroupsEvent.SelectProxy].
 */
class GroupsPage(
    context: Context,
    private val uiStore: UiPreferences,
    names: List<String>,
    private val groups: List<ProxyGroup>,
) : BasePage<GroupsPage.GroupsEvent>(context) {
    /**
     * Events this page emits; because the class is sealed, a when over them needs no else branch.
     */
    sealed class GroupsEvent {
        /** The proxy [name] was picked in the group at [index]. */
        data class SelectProxy(val index: Int, val name: String) : GroupsEvent()
    }

    /**
     * Inflated with the activity's content frame as the parent for layout params but not attached
     * to it, so whoever takes rootView places the view. The frame is null when the context is not
     * an activity.
     */
    @JvmField
    val binding: LayoutProxyBinding = LayoutProxyBinding.inflate(context.layoutInflater, context.root, false)

    override val rootView: View
        get() = binding.root

    init {
        // The adapter has to be set before the mediator attaches, because TabLayoutMediator.attach
        // throws when the pager has no adapter.
        binding.pager.adapter = GroupsAdapter()
        TabLayoutMediator(binding.tabs, binding.pager, TabTitles(names)).attach()
        binding.pager.registerOnPageChangeCallback(PagePositionListener(this, uiStore, names))
        // indexOf gives -1 when the saved title matches no name. post defers the selection until
        // after the adapter and tabs set up above are in place.
        binding.pager.post(PageSelectRunnable(names.indexOf(uiStore.getProxyLastGroup()), this))
    }

    fun send(event: GroupsEvent) {
        // trySend never suspends; when the channel cannot take the event at once it reports
        // failure, and the event is not delivered.
        eventChannel.trySend(event)
    }

    private inner class GroupsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * One page per group, and through the mediator one tab per group too.
         */
        override fun getItemCount() = groups.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each page must be MATCH_PARENT in both directions, because ViewPager2 throws for
            // pages that do not fill it.
            val page = ScrollView(parent.context)
            page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            page.addView(LinearLayout(parent.context).apply { orientation = LinearLayout.VERTICAL })
            // ViewHolder is abstract, so an empty anonymous subclass wraps the page.
            return object : RecyclerView.ViewHolder(page) {}
        }

        // The proxy in use is shown in bold.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Relies on the shape built in onCreateViewHolder: a ScrollView whose only child, at
            // index 0, is the list.
            val list = (holder.itemView as ScrollView).getChildAt(0) as LinearLayout
            val group = groups[position]
            // One sender is made per bind and shared by every row of this page, so all of a page's
            // rows report the same group position.
            val pick = TabNameSender(this@GroupsPage, position)
            val padding = context.getPixels(R.dimen.proxy_item_padding)
            // A recycled page still holds the rows of the group it showed before, so the list is
            // emptied before it is refilled.
            list.removeAllViews()
            for (proxy in group.proxies) {
                list.addView(TextView(context).apply {
                    text = context.getString(R.string.format_proxy_delay, proxy.name, proxy.delay)
                    // Passing the row's current typeface changes only its style. A proxy is bold
                    // when its name equals group.now.
                    setTypeface(typeface, if (proxy.name == group.now) Typeface.BOLD else Typeface.NORMAL)
                    setPadding(padding, padding, padding, padding)
                    setOnClickListener { pick.invoke(proxy.name) }
                })
            }
        }
    }
}
