/*
 * Drives a vertical navigation rail: it binds each section item, widens the rail and shows labels
 * while an item holds focus, narrows it again when focus leaves, and starts another screen when an
 * item is selected. Focus callbacks from the view tree and from each item go to requestExpand,
 * onFocusChanged and scheduleSelect. These post delayed work guarded by focusToken, so stale
 * callbacks do nothing once handleIntent or exitApp increments it. The container's sibling views
 * are faded and slid by animateItems, guarded by animationToken and the animating flag that
 * cancelSlide resets. The pendingFocus and navigating flags block collapse while focus is being
 * moved into the rail or a navigation is running.
 */
package app.categories.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.core.view.doOnLayout
import tv.dalneno.R
import tv.dalneno.data.Analytics
import tv.dalneno.ui.CategoriesActivity
import tv.dalneno.ui.FeaturedActivity
import tv.dalneno.ui.HomeActivity
import tv.dalneno.ui.RankingActivity
import tv.dalneno.ui.SettingsActivity
import tv.dalneno.ui.WatchlistActivity
import window.CertificateChainLoader

/**
 * Construction needs the activity to be a LifecycleOwner and to contain the sidebar views and
 * every nav item id looked up here; a missing view or a failed cast throws during init.
 */
internal class SidebarController(
    @JvmField val activity: Activity,
    @JvmField val currentDestination: NavSection,
    private val onExit: () -> Unit
) {
    @JvmField val finishOnExit = false
    @JvmField val container: ViewGroup = activity.findViewById(R.id.sidebar_content)
    private val titleView: TextView = activity.findViewById(R.id.sidebar_title)
    private val collapsedWidth = activity.resources.getDimensionPixelSize(R.dimen.rail_collapsed_width)
    private val expandedWidth = activity.resources.getDimensionPixelSize(R.dimen.rail_expanded_width)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * items and labels are appended together in bindItem, so labels[index] is always the title of
     * items[index]; setExpanded relies on that pairing.
     */
    private val items = mutableListOf<SectionView>()
    private val labels = mutableListOf<String>()

    /**
     * Tracks the last requested state, not the current width; setExpanded returns early when the
     * request matches it.
     */
    private var expanded = false
    @JvmField var widthAnimator: ValueAnimator? = null
    @JvmField var pendingFocus = false
    /**
     * Captured by posted callbacks and compared when they run; handleIntent and exitApp increment
     * it so everything posted before is dropped.
     */
    @JvmField var focusToken = 0L
    @JvmField var navigating = false
    @JvmField var animating = false
    @JvmField var slideAnimator: ValueAnimator? = null
    /**
     * Incremented by cancelSlide; expand and animateItems capture it so the end action of a
     * superseded slide is skipped.
     */
    @JvmField var animationToken = 0L

    init {
        Analytics.initialize(activity)
        titleView.visibility = View.GONE

        bindItem(R.id.nav_search, NavSection.SEARCH, R.string.nav_search, R.drawable.ic_nav_search)
        bindItem(R.id.nav_featured, NavSection.FEATURED, R.string.nav_featured, R.drawable.ic_nav_featured)
        bindItem(R.id.nav_home, NavSection.HOME, R.string.nav_home, R.drawable.ic_nav_home)
        bindItem(R.id.nav_ranking, NavSection.RANKING, R.string.nav_ranking, R.drawable.ic_nav_ranking)
        bindItem(R.id.nav_categories, NavSection.CATEGORIES, R.string.nav_categories, R.drawable.ic_nav_categories)
        bindItem(R.id.nav_watchlist, NavSection.WATCHLIST, R.string.nav_watchlist, R.drawable.ic_nav_watchlist)
        bindItem(R.id.nav_settings, NavSection.SETTINGS, R.string.nav_settings, R.drawable.ic_nav_settings)

        setWidth(collapsedWidth)

        val lifecycleOwner = activity as LifecycleOwner
        val windowFocusListener =
            ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
                if (!hasFocus) {
                    pendingFocus = false
                    resetSiblingViews()
                    // The collapse check runs 180 ms later on the private handler, so
                    // clearPendingCallbacks can drop it, and collapseIfUnfocused still refuses if
                    // the rail holds focus by then.
                    handler.postDelayed({ collapseIfUnfocused() }, 180)
                }
            }
        val globalFocusListener =
            ViewTreeObserver.OnGlobalFocusChangeListener { _, _ ->
                onFocusChanged()
            }
        container.viewTreeObserver.addOnWindowFocusChangeListener(windowFocusListener)
        container.viewTreeObserver.addOnGlobalFocusChangeListener(globalFocusListener)
        lifecycleOwner.lifecycle.addObserver(
            FocusLifecycleObserver(
                this,
                windowFocusListener,
                globalFocusListener
            )
        )
    }

    fun handleIntent(intent: Intent) {
        // Clearing handler work and bumping focusToken discards selects and expands queued for the
        // previous intent; resetting navigating lets the rail accept selections again. Without the
        // focus_rail extra only this reset happens.
        clearPendingCallbacks()
        focusToken++
        navigating = false
        val focusRail = intent.getBooleanExtra("focus_rail", false)
        if (!focusRail) return
        expand()
        // isFocusedByDefault exists only from API 26, so on older versions requestItemFocus alone
        // moves focus in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val target = items.firstOrNull { it.section == currentDestination && it.enabled }?.view
            if (target != null) {
                target.isFocusedByDefault = true
            }
        }
        requestItemFocus(immediate = true)
    }

    fun hasFocusOrPending(): Boolean {
        return container.hasFocus() || pendingFocus
    }

    /**
     * Returns true whenever the container holds focus, even if no item has focus or no enabled
     * item lies further on. Example: focus on index 2 moving down with item 3 disabled and item 4
     * enabled lands on 4; if every item below is disabled, target runs past the last index and
     * focus stays put.
     */
    fun handleKeyNavigation(focusDirection: Int): Boolean {
        if (!container.hasFocus()) return false
        val focusIndex = items.indexOfFirst { it.view.hasFocus() }
        if (focusIndex < 0) return true
        val direction = when (focusDirection) {
            // Every direction other than FOCUS_DOWN, left and right included, moves up.
            View.FOCUS_DOWN -> 1
            else -> -1
        }
        // Skip disabled items in the chosen direction
        var target = focusIndex + direction
        while (target in items.indices && !items[target].enabled) {
            target += direction
        }
        if (target in items.indices) {
            items[target].view.requestFocus()
        }
        return true
    }

    fun isWithinRail(view: View?): Boolean {
        return view?.let { isDescendantOfContainer(it) } == true
    }

    /**
     * Each item layout must contain views with the shared ids sidebar_label and sidebar_indicator,
     * since they are looked up inside the item container.
     */
    private fun bindItem(viewId: Int, section: NavSection, titleRes: Int, iconRes: Int) {
        val itemContainer = activity.findViewById<View>(viewId)
        val label = itemContainer.findViewById<TextView>(R.id.sidebar_label)
        val indicator = itemContainer.findViewById<View>(R.id.sidebar_indicator)

        label.setText(titleRes)
        val icon = ContextCompat.getDrawable(activity, iconRes)
        val iconSize = activity.resources.getDimensionPixelSize(R.dimen.rail_icon_size)
        if (icon != null) {
            // Bounds are set by hand because setCompoundDrawablesRelative uses the drawable's
            // existing bounds rather than its intrinsic size.
            icon.setBounds(0, 0, iconSize, iconSize)
        }
        label.setCompoundDrawablesRelative(icon, null, null, null)
        // The collapsed rail shows only the icon; the title survives in labels and
        // contentDescription so setExpanded can restore it and accessibility services still read
        // it.
        label.text = ""
        itemContainer.isActivated = false
        label.isActivated = false
        indicator.visibility = View.INVISIBLE
        itemContainer.isFocusable = true
        itemContainer.alpha = 1f
        itemContainer.contentDescription = activity.getString(titleRes)

        itemContainer.setOnClickListener {
            navigateTo(section)
        }

        // Only the ACTION_DOWN of center or enter is consumed; the matching ACTION_UP falls
        // through.
        itemContainer.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                navigateTo(section)
                true
            } else {
                false
            }
        }

        // Activated state and the indicator follow focus at once, while width changes go through
        // requestExpand's posted check.
        itemContainer.setOnFocusChangeListener { v, hasFocus ->
            v.isActivated = hasFocus
            indicator.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
            requestExpand(v, hasFocus)
        }

        labels.add(activity.getString(titleRes))
        items.add(SectionView(section, itemContainer, label, indicator))
    }

    /**
     * Guards run in order: window focus, a navigation already in progress, the current section
     * (which exits instead), and finally that the selected section is the focused item in a
     * focused container, so a click reaching an item that has lost focus does nothing.
     */
    fun navigateTo(section: NavSection) {
        if (!activity.hasWindowFocus()) return
        if (navigating) return
        if (section == currentDestination) {
            if (finishOnExit) activity.finish()
            else onExit()
            return
        }
        if (getFocusedDestination() != section || !container.hasFocus()) return
        // Set before the slide so focus callbacks, collapse and repeated presses are ignored until
        // handleIntent resets it.
        navigating = true
        clearPendingCallbacks()
        val targetClass = when (section) {
            NavSection.HOME -> HomeActivity::class.java
            NavSection.FEATURED -> FeaturedActivity::class.java
            NavSection.RANKING -> RankingActivity::class.java
            NavSection.CATEGORIES -> CategoriesActivity::class.java
            NavSection.WATCHLIST -> WatchlistActivity::class.java
            NavSection.SEARCH -> CategoriesActivity::class.java
            NavSection.SETTINGS -> SettingsActivity::class.java
            // Sections without a rail screen
            else -> return
        }
        Analytics.track(
            "navigation_select",
            mapOf("destination" to section.name.lowercase())
        )
        // Runs as the slide's end action, so it is skipped if a later cancelSlide bumps
        // animationToken first.
        val moveOut: () -> Unit = {
            CertificateChainLoader(this, section, targetClass, 2).invoke()
        }
        // With density 2.0, dy is 16 px: siblings fade to 0 and rise 16 px over 110 ms.
        val dy = 8f * activity.resources.displayMetrics.density
        cancelSlide()
        // Stops any running slide and any ViewPropertyAnimator on the siblings so nothing else
        // writes their alpha or translation meanwhile.
        getItemViews().forEach { it.animate().cancel() }
        animateItems(0f, -dy, 110L, moveOut)
    }

    private fun requestExpand(view: View, focused: Boolean) {
        // Losing focus is ignored while focus is pending or navigation runs. Whether another rail
        // item took focus is known only after this callback (the container still holds the old
        // item here), so the posted collapseIfUnfocused decides.
        if (!focused && (pendingFocus || navigating)) return
        val token = focusToken
        view.post {
            if (token != focusToken) return@post
            if (focused) {
                // Expands only if the view still holds focus, or focus is being moved in, when the
                // post runs; success clears pendingFocus.
                if ((view.hasFocus() || pendingFocus) && !navigating) {
                    setExpanded(true, animate = true)
                    pendingFocus = false
                }
            } else {
                collapseIfUnfocused()
            }
        }
    }

    /**
     * Runs on every global focus change. Focus landing on the current section's item only restores
     * the siblings instead of scheduling a select.
     */
    fun onFocusChanged() {
        if (!activity.hasWindowFocus() || navigating) return
        val destination = getFocusedDestination() ?: return
        if (destination == currentDestination && !finishOnExit) {
            resetSiblingViews()
            return
        }
        scheduleSelect(destination)
    }

    fun getFocusedDestination(): NavSection? {
        // Returns null when no item holds focus; otherwise the first focused item in bind order.
        return items.firstOrNull { it.view.hasFocus() }?.section
    }

    fun scheduleSelect(section: NavSection) {
        // Removes all handler work, including a pending window-focus collapse, so only the latest
        // select stays queued.
        clearPendingCallbacks()
        if (section == currentDestination && !finishOnExit) return
        if (navigating) return
        val token = focusToken
        // Acts only if the same item still holds focus after the delay
        handler.postDelayed({
            if (token != focusToken) return@postDelayed
            if (!activity.hasWindowFocus()) return@postDelayed
            if (getFocusedDestination() != section || !container.hasFocus()) return@postDelayed
            expand()
        }, 140L)
    }

    fun expand() {
        // Does nothing while an entrance is running. Otherwise siblings are hidden and pushed 12
        // dp down, then faded in over 140 ms after layout; the end action clears animating and
        // resets the siblings.
        if (!animating) {
            cancelSlide()
            animating = true
            val dy = 12f * activity.resources.displayMetrics.density
            getItemViews().forEach {
                it.animate().cancel()
                it.alpha = 0f
                it.translationY = dy
            }
            val token = animationToken
            // doOnLayout runs at once if the container is laid out with no layout pending,
            // otherwise after the next layout; the token check drops it if cancelSlide ran in
            // between.
            container.doOnLayout {
                if (token != animationToken) return@doOnLayout
                animateItems(1f, 0f, 140L) {
                    animating = false
                    resetSiblingViews()
                }
            }
        }
    }

    fun collapseIfUnfocused() {
        if (container.hasFocus() || pendingFocus || navigating) return
        clearPendingCallbacks()
        setExpanded(false, animate = true)
    }

    /**
     * Skipped during an entrance or navigation so the running slide is not cut short; otherwise
     * every sibling returns to full opacity and zero offset.
     */
    fun resetSiblingViews() {
        if (animating || navigating) return
        val parent = container.parent as? ViewGroup ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child == container) continue
            child.animate().cancel()
            child.alpha = 1f
            child.translationY = 0f
        }
    }

    /**
     * Picks the enabled item for the current section, else the first enabled item, else returns
     * with no change. pendingFocus is set first so collapse paths hold off while focus moves; a
     * failed request is retried after layout, and then once more after forcing the expanded width
     * without animation.
     */
    fun requestItemFocus(immediate: Boolean) {
        val target = items.firstOrNull { it.section == currentDestination && it.enabled }
            ?: items.firstOrNull { it.enabled }
            ?: return
        pendingFocus = true
        setExpanded(true, animate = !immediate)
        if (target.view.requestFocus()) {
            pendingFocus = false
        } else {
            container.doOnLayout {
                if (target.view.requestFocus()) {
                    pendingFocus = false
                } else {
                    setExpanded(true, animate = false)
                    target.view.requestFocus()
                }
            }
        }
    }

    fun handleBackFocus(fromView: View?): Boolean {
        // Returns false when there is no view or the rail already has focus, and when a left focus
        // search finds a view outside the rail; otherwise, with nothing to the left or a path into
        // the rail, focus is pulled into the rail and the key is consumed.
        if (fromView == null || container.hasFocus()) return false
        val nextFocus = fromView.focusSearch(View.FOCUS_LEFT)
        if (nextFocus != null && !isDescendantOfContainer(nextFocus)) {
            return false
        }
        requestItemFocus(false)
        return true
    }

    fun exitApp() {
        clearPendingCallbacks()
        focusToken++
        if (!container.hasFocus()) {
            requestItemFocus(false)
            return
        }
        navigating = true
        pendingFocus = false
        widthAnimator?.cancel()
        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity.
        activity.finishAffinity()
    }

    /**
     * Walks parent links upward and returns false once the parent is no longer a View, as at the
     * root.
     */
    fun isDescendantOfContainer(view: View): Boolean {
        var node: View? = view
        while (node != null) {
            if (node == container) return true
            node = node.parent as? View
        }
        return false
    }

    /**
     * The container's siblings are the views that expand and navigateTo slide; empty when the
     * container's parent is not a ViewGroup.
     */
    private fun getItemViews(): List<View> {
        val parent = container.parent as? ViewGroup ?: return emptyList()
        return (0 until parent.childCount)
            .map { parent.getChildAt(it) }
            .filter { it != container }
    }

    fun animateItems(
        targetAlpha: Float,
        targetTranslationY: Float,
        duration: Long,
        endAction: (() -> Unit)?
    ) {
        val token = animationToken
        // Start values are snapshotted, so a slide begun mid-way continues from where the views
        // are; views added after this point are not moved. Example: t = 0.5 from alpha 0 toward 1
        // gives 0.5.
        val snapshots = getItemViews().map { view ->
            Triple(view, view.alpha, view.translationY)
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        slideAnimator = animator
        animator.apply {
            this.duration = duration
            interpolator = DecelerateInterpolator(1.2f)
            addUpdateListener { anim ->
                val t = anim.animatedValue as Float
                snapshots.forEach { (view, startAlpha, startTranslationY) ->
                    view.alpha = startAlpha + (targetAlpha - startAlpha) * t
                    view.translationY =
                        startTranslationY + (targetTranslationY - startTranslationY) * t
                }
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // ValueAnimator.cancel calls onAnimationCancel and then onAnimationEnd, so
                    // this token check keeps a cancelled slide from running its end action.
                    if (token != animationToken) return
                    slideAnimator = null
                    endAction?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    slideAnimator = null
                }
            })
            start()
        }
    }

    fun cancelSlide() {
        // Bumping the token before cancel makes the cancelled animator skip its end action;
        // clearing animating lets expand start a fresh entrance.
        animationToken++
        slideAnimator?.cancel()
        slideAnimator = null
        animating = false
    }

    fun clearPendingCallbacks() {
        // Only this handler's work is removed; callbacks posted with view.post in requestExpand
        // stay queued and are filtered by focusToken instead.
        handler.removeCallbacksAndMessages(null)
    }

    fun setExpanded(expand: Boolean, animate: Boolean) {
        if (!expand) {
            // Collapse is refused while the rail has focus, focus is pending or navigation runs.
            if (container.hasFocus() || pendingFocus || navigating) return
        }
        val targetWidth = if (expand) expandedWidth else collapsedWidth
        // Without animation the width is applied even when the state already matches, which
        // requestItemFocus's last retry relies on; labels and title change only when the state
        // changes.
        if (!animate) {
            widthAnimator?.cancel()
            widthAnimator = null
            setWidth(targetWidth)
        }
        if (expanded == expand) return
        expanded = expand
        items.forEachIndexed { index, item ->
            item.label.text = if (expand) labels[index] else ""
        }
        titleView.visibility = if (expand) View.VISIBLE else View.GONE
        if (animate) {
            // Starts from the measured width, or collapsedWidth before the first layout; for
            // example going from 80 to 240 px animates over 260 ms with setWidth on each frame.
            val startWidth = container.width.takeIf { it > 0 } ?: collapsedWidth
            if (startWidth == targetWidth) {
                setWidth(targetWidth)
                return
            }
            // Cancelling the previous animator keeps two animators from writing widths in turn.
            widthAnimator?.cancel()
            widthAnimator = ValueAnimator.ofInt(startWidth, targetWidth).apply {
                duration = 260
                interpolator = DecelerateInterpolator(1.6f)
                addUpdateListener { animator ->
                    setWidth(animator.animatedValue as Int)
                }
                start()
            }
        }
    }

    fun setWidth(width: Int) {
        val params = container.layoutParams
        // Skips reassigning unchanged params, since setting layoutParams requests a new layout.
        if (params.width == width) return
        params.width = width
        container.layoutParams = params
    }
}
