/*
 * Shows a ranking screen with a hero card built from the trending board's first item and two
 * vertical lists for the rising and completed boards, next to a side rail driven by
 * SidebarController. onCreate builds the view binding by hand, sets up the rail and the lists, and
 * launches a RankingsLoader coroutine at most once while rankingsRequestPending is set.
 * bindRankings reads the shared rankingsData field and fills every view from it, and onResume
 * starts a new load when the data is at least an hour old by lastLoadedAt. dispatchKeyEvent routes
 * D-pad focus between the rail, the hero and the two lists. openDrama launches a
 * RankingRefreshNotifier at most once until the next onResume.
 */
package tv.dalneno.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import backpress.BackPressCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.categories.search.ActivityCallbackAdapter;
import app.categories.search.GlobalFocusListener;
import app.categories.search.ImpressionTracker;
import app.categories.search.NavSection;
import app.categories.search.RankingRefreshNotifier;
import app.categories.search.RankingsLoader;
import app.categories.search.ScreenAction;
import app.categories.search.SidebarController;
import app.categories.search.TagViews;

import databinding.RankingBinding;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import tv.dalneno.data.Drama;
import tv.dalneno.data.RankingBoard;
import tv.dalneno.data.RankingItem;
import tv.dalneno.data.RankingsData;
import tv.dalneno.data.Telemetry;

import app.ui.ClickHandler;
import widgets.RankingAdapter;

public final class RankingActivity extends AppCompatActivity {
    /**
     * Assigned only in onCreate, after every required view was found; every other method reads
     * views through it, so none of them may run before onCreate completes.
     */
    public RankingBinding binding;
    public SidebarController rail;
    public RankingsData rankingsData;
    /**
     * Compared with SystemClock.elapsedRealtime() in onResume, so it holds a value on that clock,
     * in milliseconds.
     */
    public long lastLoadedAt;
    /**
     * Set to true just before each RankingsLoader launch; while it is true, neither onCreate nor
     * onResume starts another load.
     */
    public boolean rankingsRequestPending;
    public RankingsData cachedRankingsData;
    /**
     * Stopped at the start of every bindRankings and replaced only when the trending board
     * supplies a hero item, so a screen without a hero keeps no running tracker.
     */
    public ImpressionTracker heroImpressionTracker;
    /**
     * Blocks repeated openDrama launches; onResume clears it, so at most one
     * RankingRefreshNotifier starts between two resumes.
     */
    public boolean dramaRequestPending;
    /**
     * The same instance is added in onCreate and removed in onDestroy; the removal only matches
     * because the field is final and never replaced.
     */
    public final GlobalFocusListener focusListener = new GlobalFocusListener(1, this);

    /**
     * Moves focus into the ranking content. The hero gets it when visible,
     * otherwise the first rising row does. If no holder or item view comes back for index 0, the
     * rail gets focus instead.
     */
    public static final void focusContent(RankingActivity activity) {
        activity.rail.collapseIfUnfocused();
        // bindRankings sets the hero to GONE when the trending board has no first item, so an
        // empty hero card is skipped here.
        if (activity.binding.rankingHero.getVisibility() == View.VISIBLE) {
            activity.binding.rankingHero.requestFocus();
        } else {
            // Returns null when adapter position 0 has no laid-out holder, for example before an
            // adapter is set or when the rising board is empty; the code then falls through to the
            // rail.
            final RecyclerView.ViewHolder viewHolder = activity.binding.risingList.findViewHolderForAdapterPosition(0);
            if (viewHolder != null) {
                final View itemView = viewHolder.itemView;
                if (itemView != null) {
                    itemView.requestFocus();
                    return;
                }
            }
            activity.rail.requestItemFocus(false);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // Only key-down events are intercepted; key-up events always go straight to super.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Up/down: the rail handles it while it has focus, otherwise focus may only move inside the ranking content.
            upDown: {
                // With the rail unfocused, the focus-search target is walked up its parents; if
                // rankingContent is an ancestor the block is left and super performs the normal
                // move. With no current focus, no target, or a target outside the content, the
                // event is consumed, so up and down never move focus out of the content.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The rail's return value decides whether the key counts as handled.
                    if (this.rail.hasFocusOrPending()) {
                        int direction;
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            direction = View.FOCUS_DOWN;
                        } else {
                            direction = View.FOCUS_UP;
                        }
                        return this.rail.handleKeyNavigation(direction);
                    }
                    final View currentFocus = this.getCurrentFocus();
                    View next;
                    if (currentFocus != null) {
                        next = currentFocus.focusSearch(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP);
                    } else {
                        next = null;
                    }
                    if (next != null) {
                        final LinearLayout rankingContent = this.binding.rankingContent;
                        // Stops at the view-tree root, whose parent is not a View, so the loop
                        // always ends.
                        while (next != null) {
                            if (next == rankingContent) {
                                break upDown;
                            }
                            final ViewParent parent = next.getParent();
                            if (parent instanceof View) {
                                next = (View) parent;
                            } else {
                                next = null;
                            }
                        }
                    }
                    return true;
                }
            }
            // Left/right: move between hero, rising list and completed list, or back to the rail.
            leftRight: {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // The target is computed before the rail check but is only used once focus is
                    // known to be in the hero or a list.
                    final View currentFocus = this.getCurrentFocus();
                    int direction;
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        direction = View.FOCUS_RIGHT;
                    } else {
                        direction = View.FOCUS_LEFT;
                    }
                    View next;
                    if (currentFocus != null) {
                        next = currentFocus.focusSearch(direction);
                    } else {
                        next = null;
                    }
                    if (this.rail.hasFocusOrPending()) {
                        // While the rail owns focus, left and right keep the framework's default
                        // handling.
                        return super.dispatchKeyEvent(keyEvent);
                    }
                    // With focus outside the hero and both lists, control skips to the DPAD_LEFT
                    // back-focus check after this block.
                    if (!this.binding.rankingHero.hasFocus() && !this.binding.risingList.hasFocus() && !this.binding.completedList.hasFocus()) {
                        break leftRight;
                    }
                    // If the framework's own search stays inside rankingContent, that move is
                    // allowed; only moves that would leave the content fall through to the
                    // explicit chain below.
                    if (next != null) {
                        final LinearLayout rankingContent = this.binding.rankingContent;
                        View ancestor = next;
                        while (ancestor != null) {
                            if (ancestor == rankingContent) {
                                return super.dispatchKeyEvent(keyEvent);
                            }
                            final ViewParent parent = ancestor.getParent();
                            if (parent instanceof View) {
                                ancestor = (View) parent;
                            } else {
                                ancestor = null;
                            }
                        }
                    }
                    // Explicit horizontal chain: LEFT moves completed list to rising list, rising
                    // list to hero, and hero to rail; RIGHT moves rising list to completed list.
                    if (this.binding.rankingHero.hasFocus() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        this.rail.requestItemFocus(false);
                        return true;
                    } else if (this.binding.risingList.hasFocus() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        this.binding.rankingHero.requestFocus();
                        return true;
                    } else if (this.binding.risingList.hasFocus() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        this.binding.completedList.requestFocus();
                        return true;
                    } else {
                        // Every other combination is consumed without a move, for example RIGHT on
                        // the completed list, or RIGHT on the hero when the framework found no
                        // target inside the content.
                        if (this.binding.completedList.hasFocus() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            this.binding.risingList.requestFocus();
                        }
                        return true;
                    }
                }
            }
            // Reached for LEFT only when focus is outside the rail, the hero and both lists; the
            // rail may then take focus back and consume the key.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (this.rail.handleBackFocus(this.getCurrentFocus())) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Lets the layout draw behind the system bars, which are then hidden.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        final Window window = this.getWindow();
        final WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        // Bars are hidden before their behavior is applied.
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        // Hidden bars can be brought back temporarily by a swipe and hide again afterwards.
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Inflated without a parent; the root is cast to FrameLayout further down, so the layout's
        // root element must be a FrameLayout.
        final View view = this.getLayoutInflater().inflate(2131558432, null, false);
        // Each lookup first stores its ID here, so when any view is absent the exception below
        // names the first ID that failed.
        int missingId = 2131361984;
        final TextView countLabel = (TextView) ViewBindings.findChildViewById(view, 2131361984);
        if (countLabel != null) {
            missingId = 2131361985;
            final RecyclerView completedList = (RecyclerView) ViewBindings.findChildViewById(view, 2131361985);
            if (completedList != null) {
                missingId = 2131361986;
                final LinearLayout completedSection = (LinearLayout) ViewBindings.findChildViewById(view, 2131361986);
                if (completedSection != null) {
                    missingId = 2131362005;
                    final TextView rankLabel = (TextView) ViewBindings.findChildViewById(view, 2131362005);
                    if (rankLabel != null) {
                        missingId = 2131362008;
                        final ImageView coverImage = (ImageView) ViewBindings.findChildViewById(view, 2131362008);
                        if (coverImage != null) {
                            missingId = 2131362012;
                            final TextView description = (TextView) ViewBindings.findChildViewById(view, 2131362012);
                            if (description != null) {
                                missingId = 2131362013;
                                final TextView title = (TextView) ViewBindings.findChildViewById(view, 2131362013);
                                if (title != null) {
                                    missingId = 2131362103;
                                    final LinearLayout rankingContent = (LinearLayout) ViewBindings.findChildViewById(view, 2131362103);
                                    if (rankingContent != null) {
                                        missingId = 2131362104;
                                        final FrameLayout rankingHero = (FrameLayout) ViewBindings.findChildViewById(view, 2131362104);
                                        if (rankingHero != null) {
                                            missingId = 2131362105;
                                            final TextView updatedAt = (TextView) ViewBindings.findChildViewById(view, 2131362105);
                                            if (updatedAt != null) {
                                                missingId = 2131362106;
                                                final TextView heading = (TextView) ViewBindings.findChildViewById(view, 2131362106);
                                                if (heading != null) {
                                                    missingId = 2131362115;
                                                    final TextView risingCount = (TextView) ViewBindings.findChildViewById(view, 2131362115);
                                                    if (risingCount != null) {
                                                        missingId = 2131362116;
                                                        final RecyclerView risingList = (RecyclerView) ViewBindings.findChildViewById(view, 2131362116);
                                                        if (risingList != null) {
                                                            missingId = 2131362117;
                                                            final LinearLayout risingSection = (LinearLayout) ViewBindings.findChildViewById(view, 2131362117);
                                                            if (risingSection != null) {
                                                                // Reached only when all fourteen child views were
                                                                // found; the binding is the sole holder of these
                                                                // references.
                                                                final FrameLayout root = (FrameLayout) view;
                                                                this.binding = new RankingBinding(root, countLabel, completedList,
                                                                        completedSection, rankLabel, coverImage, description, title,
                                                                        rankingContent, rankingHero, updatedAt, heading, risingCount,
                                                                        risingList, risingSection);
                                                                // The content view is set before the rail is created
                                                                // and given the intent.
                                                                this.setContentView(root);
                                                                final NavSection ranking = NavSection.RANKING;
                                                                final ScreenAction railCallback = new ScreenAction(9, this);
                                                                final SidebarController rail = this.rail = new SidebarController(this, ranking, railCallback);
                                                                final Intent intent = this.getIntent();
                                                                // Handles the launch intent once here; onNewIntent
                                                                // repeats this for intents delivered later.
                                                                rail.handleIntent(intent);
                                                                // Registered on the root's tree observer; onDestroy
                                                                // removes the same listener from the same root.
                                                                this.binding.root.getViewTreeObserver().addOnGlobalFocusChangeListener(this.focusListener);
                                                                // LinearLayoutManager(Context) gives both lists the
                                                                // default vertical orientation.
                                                                this.binding.risingList.setLayoutManager(new LinearLayoutManager(this));
                                                                this.binding.completedList.setLayoutManager(new LinearLayoutManager(this));
                                                                this.binding.rankingHero.setOnClickListener(new ClickHandler(3, this));
                                                                final FrameLayout hero = this.binding.rankingHero;
                                                                TagViews.setFocusScale(hero, 1.1f);
                                                                // Marks the request pending before launching, so an
                                                                // onResume that runs before the load finishes sees
                                                                // the flag and starts no second load.
                                                                if (!this.rankingsRequestPending) {
                                                                    this.rankingsRequestPending = true;
                                                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RankingsLoader(this));
                                                                }
                                                                // Registered with this activity as the lifecycle
                                                                // owner, so the dispatcher drops the callback when
                                                                // the activity is destroyed.
                                                                this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 5));
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the stored ID into its resource name, so the message identifies
        // the absent view in the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to this screen allows openDrama to launch again.
        this.dramaRequestPending = false;
        this.rail.resetSiblingViews();
        // Reload the rankings once they are an hour old.
        if (this.rankingsData != null && SystemClock.elapsedRealtime() - this.lastLoadedAt >= 3600000L && !this.rankingsRequestPending) {
            this.rankingsRequestPending = true;
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RankingsLoader(this));
        }
    }

    public final void openDrama(final Drama drama) {
        // A second call before the next onResume returns without launching anything.
        if (this.dramaRequestPending) {
            return;
        }
        this.dramaRequestPending = true;
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RankingRefreshNotifier(this, drama));
    }

    public final void bindRankings() {
        final RankingsData rankingsData = this.rankingsData;
        // Nothing is touched until data exists, so the views keep their layout defaults.
        if (rankingsData == null) {
            return;
        }
        // The heading changes once any board has ranked entries.
        final Collection<RankingBoard> boards = rankingsData.getBoards().values();
        boolean anyRanked = false;
        for (RankingBoard board : boards) {
            // Stops at the first board with a positive ranked count; an empty board map leaves
            // anyRanked false.
            if (board.getRankedCount() > 0) {
                anyRanked = true;
                break;
            }
        }
        // Picks one of two heading strings depending on whether any board has ranked entries.
        this.binding.heading.setText(anyRanked ? 2131820776 : 2131820765);
        // The T separator becomes a space. A +00:00 offset is replaced before Z, and either one
        // becomes " UTC", so a timestamp ending in "Z" ends in " UTC" after this step.
        final String generatedAt = rankingsData.getGeneratedAt().replace("T", " ").replace("+00:00", " UTC").replace("Z", " UTC");
        // The stale flag picks between two format strings; both receive the reformatted timestamp.
        this.binding.updatedAt.setText(this.getString(rankingsData.getStale() ? 2131820771 : 2131820770, generatedAt));
        // Boards are looked up by the fixed keys "rising", "completed" and "trending"; any other
        // key in the map is ignored on this screen.
        final RankingBoard risingBoard = rankingsData.getBoards().get("rising");
        List risingItems;
        if (risingBoard != null) {
            risingItems = risingBoard.getItems();
        } else {
            risingItems = null;
        }
        // A missing board, or one with null items, falls back to the empty list. The size() and
        // adapter calls below then get that list instead of null.
        final List empty = CollectionsKt.emptyList();
        if (risingItems == null) {
            risingItems = empty;
        }
        final RankingBoard completedBoard = rankingsData.getBoards().get("completed");
        List<RankingItem> completedBoardItems;
        if (completedBoard != null) {
            completedBoardItems = completedBoard.getItems();
        } else {
            completedBoardItems = null;
        }
        List completedItems = empty;
        if (completedBoardItems != null) {
            completedItems = completedBoardItems;
        }
        final RankingBoard trendingBoard = rankingsData.getBoards().get("trending");
        List<RankingItem> trendingItems;
        RankingItem rankingItem;
        // The hero shows the trending board's first item. No board or no item list leaves it null.
        if (trendingBoard != null && (trendingItems = trendingBoard.getItems()) != null) {
            rankingItem = (RankingItem) CollectionsKt.firstOrNull(trendingItems);
        } else {
            rankingItem = null;
        }
        // These two keys go into the hero's impression parameters and into both list adapters, so
        // every event from one bind shares the same snapshot and strategy values.
        final Map trackingParams = MapsKt.mapOf(new Pair("snapshot_id", rankingsData.getSnapshotId()), new Pair("strategy_version", rankingsData.getStrategyVersion()));
        // With no trending item the hero leaves the layout and focusContent
        // skips it.
        this.binding.rankingHero.setVisibility(rankingItem == null ? View.GONE : View.VISIBLE);
        final ImpressionTracker heroImpressionTracker = this.heroImpressionTracker;
        if (heroImpressionTracker != null) {
            // Stopped before any replacement, so the previous hero's tracker does not keep running
            // after a rebind.
            heroImpressionTracker.stop();
        }
        if (rankingItem != null) {
            final Drama drama = rankingItem.getDrama();
            final FrameLayout rankingHero = this.binding.rankingHero;
            // The hero is always reported at position 0 with a fresh render_id on each bind.
            // MapsKt.plus lets the right-hand map win on duplicate keys, but the two key sets here
            // do not overlap.
            final Map heroParams = MapsKt.plus(MapsKt.mapOf(new Pair("source_screen", "ranking"), new Pair("placement", "hero"), new Pair("drama_id", drama.getId()), new Pair("position", 0), new Pair("render_id", Telemetry.INSTANCE.id())), trackingParams);
            this.heroImpressionTracker = new ImpressionTracker(rankingHero, heroParams);
            this.binding.rankingHero.setContentDescription(this.getString(2131820767, drama.getTitle()));
            final Number rank = rankingItem.getRank();
            String rankText;
            // A null rank selects a separate string instead of a formatted number.
            if (rank != null) {
                rankText = this.getString(2131820759, rank.intValue());
            } else {
                rankText = this.getString(2131820772);
            }
            this.binding.rankLabel.setText(rankText);
            this.binding.title.setText(drama.getTitle());
            String description = drama.getDescription();
            // A null description becomes an empty string, so text left over from an earlier hero
            // is cleared.
            if (description == null) {
                description = "";
            }
            this.binding.description.setText(description);
            // Glide.with(view) ties the request to that view's lifecycle, and loading into the
            // same ImageView replaces any earlier request for it.
            final RequestBuilder coverRequest = Glide.with(this.binding.coverImage).load(drama.getCoverUrl()).centerCrop();
            coverRequest.into(this.binding.coverImage);
        }
        ((TextView) this.binding.risingCount).setText(this.getString(2131820769, risingItems.size()));
        this.binding.countLabel.setText(this.getString(2131820757, completedItems.size()));
        // Each bind installs new adapters for both lists, replacing the earlier adapters and their
        // item lists; each list's tracking map is the shared parameters plus its own board_type.
        this.binding.risingList.setAdapter(new RankingAdapter(risingItems, MapsKt.plus(trackingParams, new Pair("board_type", "rising")), new ActivityCallbackAdapter(1, this)));
        this.binding.completedList.setAdapter(new RankingAdapter(completedItems, MapsKt.plus(trackingParams, new Pair("board_type", "completed")), new ActivityCallbackAdapter(2, this)));
    }

    @Override
    public final void onDestroy() {
        // Removed before super.onDestroy, while the binding and its root are still available.
        this.binding.root.getViewTreeObserver().removeOnGlobalFocusChangeListener(this.focusListener);
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the launch
        // intent.
        this.setIntent(intent);
        this.rail.handleIntent(intent);
    }
}
