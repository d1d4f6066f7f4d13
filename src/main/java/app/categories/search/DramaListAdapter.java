package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import rows.EntryRowBinding;

/**
 * Adapter over items, with newItems kept alongside for diffing; selectedPosition marks one row,
 * and a change rebinds only the row it leaves and the row it enters.
 */
public final class DramaListAdapter extends X0.L_2 {
    public List items;
    public List newItems;
    public final boolean selectable;
    public final b2.l_2 onItemClick;
    public int selectedPosition;

    public DramaListAdapter(ArrayList items, ArrayList newItems, boolean selectable, CategoryListener onItemClick) {
        this.items = items;
        this.newItems = newItems;
        this.selectable = selectable;
        this.onItemClick = onItemClick;
    }

    @Override
    public final int a() {
        return this.items.size();
    }

    @Override
    public final void c(X0.i0_2 viewHolder, int i) {
        ((ChipViewHolder) viewHolder).bind(i);
    }

    /**
     * Payloads are ignored, so a partial rebind repaints the whole row through bind.
     */
    @Override
    public final void d(X0.i0_2 viewHolder, int i, List list) {
        ChipViewHolder chipViewHolder = (ChipViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(list, "payloads");
        chipViewHolder.bind(i);
    }

    @Override
    public final X0.i0_2 e(RecyclerView parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558451, parent, false);
        // missingId always names the lookup that failed, so the exception says which child view
        // the layout lacks.
        int missingId = 2131361882;
        TextView countView = (TextView) ViewBindings.findChildViewById(view, 2131361882);
        if (countView != null) {
            missingId = 2131361883;
            TextView nameView = (TextView) ViewBindings.findChildViewById(view, 2131361883);
            if (nameView != null) {
                EntryRowBinding binding = new EntryRowBinding((LinearLayout) view, countView, nameView, 19);
                return new ChipViewHolder(this, binding);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Setting the current value returns early with no notification. Otherwise the old and new
     * positions each get one call with Unit as payload, old first.
     */
    public final void setSelectedPosition(int i) {
        final int previous = this.selectedPosition;
        if (previous == i) {
            return;
        }
        this.selectedPosition = i;
        Unit unit = Unit.INSTANCE;
        X0.M_2 observable = this.a;
        observable.d(previous, 1, unit);
        observable.d(i, 1, unit);
    }

    /**
     * Diffs the current lists against the new ones, swaps the fields in, then dispatches the
     * changes for the whole list in one pass.
     */
    public final void updateItems(ArrayList items, ArrayList newItems) {
        List oldItems = this.items;
        List oldNewItems = this.newItems;
        EntryDiffCallback callback = new EntryDiffCallback(oldItems, items, oldNewItems, newItems);
        int oldSize = oldItems.size();
        int newSize = items.size();
        ArrayList diagonals = new ArrayList<>();
        ArrayList stack = new ArrayList<>();
        X0.p_2 initialRange = new X0.p_2();
        initialRange.a = 0;
        initialRange.b = oldSize;
        initialRange.c = 0;
        initialRange.d = newSize;
        stack.add(initialRange);
        // The size is odd and offset sits at its middle, so diagonal k maps to index k + offset;
        // sizes 3 and 4 give max 9 and offset 4, covering k from -4 to 4.
        int max = (oldSize + newSize + 1) / 2 * 2 + 1;
        int[] forward = new int[max];
        int offset = max / 2;
        int[] backward = new int[max];
        ArrayList rangePool = new ArrayList<>();
        // Myers diff: split each range at its middle snake until no snake is left
        while (!stack.isEmpty()) {
            X0.p_2 range = (X0.p_2) stack.remove(stack.size() - 1);
            X0.q_2 snake;
            findSnake: {
                // If either size check fails, no search runs, snake stays null and the range goes
                // back to rangePool.
                if (range.b() >= 1 && range.a() >= 1) {
                    int oldRangeSize = range.b();
                    int maxDistance = (range.a() + oldRangeSize + 1) / 2;
                    int oldStart = range.a;
                    int startIndex = 1 + offset;
                    // Seeding diagonal 1 lets the first step (distance 0, k 0) start from the
                    // range's own start and end with no special case.
                    forward[startIndex] = oldStart;
                    backward[startIndex] = range.b;
                    for (int distance = 0; distance < maxDistance; distance++) {
                        // Overlap is tested in the forward pass only for an odd size difference,
                        // and in the backward pass only for an even one.
                        int checkInForward = Math.abs(range.b() - range.a()) % 2 == 1 ? 1 : 0;
                        int delta = range.b() - range.a();
                        int minK = -distance;
                        int k = minK;
                        List newList;
                        List oldList;
                        while (true) {
                            newList = callback.newList;
                            oldList = callback.oldList;
                            if (k > distance) {
                                snake = null;
                                break;
                            }
                            int startX;
                            int x;
                            // Take the neighbour that reached further: coming from k - 1 moves x
                            // by one, coming from k + 1 keeps x.
                            if (k != minK && (k == distance || forward[k + 1 + offset] <= forward[k - 1 + offset])) {
                                startX = forward[k - 1 + offset];
                                x = startX + 1;
                            } else {
                                startX = forward[k + 1 + offset];
                                x = startX;
                            }
                            int newStart = range.c;
                            // y follows from the diagonal: x 5, range.a 2, range.c 1 and k 1 give
                            // y = 5 - 2 + 1 - 1 = 3.
                            int y = x - range.a + newStart - k;
                            // After a step that kept x, the snake starts one row higher so it
                            // includes that step.
                            int startY = distance != 0 && x == startX ? y - 1 : y;
                            // Elements are matched with null-safe equals on the callback's oldList
                            // and newList.
                            for (; x < range.b && y < range.d && Intrinsics.areEqual(oldList.get(x), newList.get(y)); x++, y++) {}
                            forward[k + offset] = x;
                            int backwardK;
                            // The paths meet when the backward search on the mirrored diagonal
                            // delta - k lies within the last distance and has not passed x.
                            if (checkInForward == 0 || (backwardK = delta - k) < minK + 1 || backwardK > distance - 1 || backward[backwardK + offset] > x) {
                                k += 2;
                                continue;
                            }
                            snake = new X0.q_2();
                            snake.a = startX;
                            snake.b = startY;
                            snake.c = x;
                            snake.d = y;
                            snake.e = false;
                            break;
                        }
                        if (snake != null) {
                            break findSnake;
                        }
                        int checkInBackward = (range.b() - range.a()) % 2 == 0 ? 1 : 0;
                        int backwardDelta = range.b() - range.a();
                        int backK = minK;
                        while (true) {
                            if (backK > distance) {
                                snake = null;
                                break;
                            }
                            int endX;
                            int x;
                            if (backK != minK && (backK == distance || backward[backK + 1 + offset] >= backward[backK - 1 + offset])) {
                                endX = backward[backK - 1 + offset];
                                x = endX - 1;
                            } else {
                                endX = backward[backK + 1 + offset];
                                x = endX;
                            }
                            // Mirror of the forward y formula, measured from the end of the range.
                            int y = range.d - (range.b - x - backK);
                            int endY = distance != 0 && x == endX ? y + 1 : y;
                            for (; x > range.a && y > range.c && Intrinsics.areEqual(oldList.get(x - 1), newList.get(y - 1)); x--, y--) {}
                            backward[backK + offset] = x;
                            if (checkInBackward != 0) {
                                int forwardK = backwardDelta - backK;
                                if (forwardK >= minK && forwardK <= distance && forward[forwardK + offset] >= x) {
                                    snake = new X0.q_2();
                                    snake.a = x;
                                    snake.b = y;
                                    snake.c = endX;
                                    snake.d = endY;
                                    snake.e = true;
                                    break;
                                }
                            }
                            backK += 2;
                        }
                        if (snake != null) {
                            break findSnake;
                        }
                    }
                }
                snake = null;
            }
            if (snake != null) {
                if (snake.a() > 0) {
                    int snakeEndY = snake.d;
                    int snakeStartY = snake.b;
                    int yDiff = snakeEndY - snakeStartY;
                    int snakeEndX = snake.c;
                    int snakeStartX = snake.a;
                    int xDiff = snakeEndX - snakeStartX;
                    // Equal spans are a pure diagonal. Otherwise one step is not a match: reverse
                    // snakes keep their start, forward ones skip it on the longer axis, so start
                    // (2, 3) and end (5, 7) give a diagonal from (2, 4).
                    diagonals.add(yDiff != xDiff
                            ? snake.e ? new X0.m_2(snakeStartX, snakeStartY, snake.a())
                            : yDiff > xDiff ? new X0.m_2(snakeStartX, ++snakeStartY, snake.a()) : new X0.m_2(++snakeStartX, snakeStartY, snake.a()) : new X0.m_2(snakeStartX, snakeStartY, xDiff));
                }
                // The part before the snake gets a pooled or new range. The current range object
                // is reused for the part after it, which is pushed last and so handled first.
                X0.p_2 left;
                if (rangePool.isEmpty()) {
                    left = new X0.p_2();
                } else {
                    left = (X0.p_2) rangePool.remove(rangePool.size() - 1);
                }
                left.a = range.a;
                left.c = range.c;
                left.b = snake.a;
                left.d = snake.b;
                stack.add(left);
                range.b = range.b;
                range.d = range.d;
                range.a = snake.c;
                range.c = snake.d;
                stack.add(range);
            } else {
                // Ranges without a snake are kept for reuse by later splits.
                rangePool.add(range);
            }
        }
        // Dispatch walks diagonals from the last index down, so it depends on this order.
        Collections.sort(diagonals, X0.r_2.a);
        X0.n_2 diffResult = new X0.n_2(callback, diagonals, forward, backward);
        // The fields change before dispatch, so a() reports the new size during the callbacks.
        this.items = items;
        this.newItems = newItems;
        X0.F_2 adapterCallback = new X0.F_2(this);
        X0.c_2 batchingCallback;
        if ((Object) adapterCallback instanceof X0.c_2) {
            batchingCallback = (X0.c_2) (Object) adapterCallback;
        } else {
            batchingCallback = new X0.c_2(adapterCallback);
        }
        // Dispatch the diff from the end of both lists backwards
        ArrayDeque postponedUpdates = new ArrayDeque<>();
        int diagonalIndex = diagonals.size() - 1;
        int currentListSize = diffResult.d;
        int posY = diffResult.e;
        // posX and currentListSize start equal and drift apart as entries are removed and
        // inserted.
        int posX = currentListSize;
        while (diagonalIndex >= 0) {
            X0.m_2 diagonal = (X0.m_2) diagonals.get(diagonalIndex);
            int diagonalX = diagonal.a;
            int diagonalSize = diagonal.c;
            int endX = diagonalX + diagonalSize;
            int diagonalY = diagonal.b;
            int endY = diagonalY + diagonalSize;
            Unit payload;
            int[] oldStatuses;
            while (true) {
                payload = Unit.INSTANCE;
                oldStatuses = diffResult.a;
                if (posX <= endX) {
                    break;
                }
                posX--;
                int status = oldStatuses[posX];
                // Entries with a bit of 0xc set are paired through postponedUpdates by status >>
                // 4. Any other entry here is dispatched alone at posX and shrinks the running
                // size.
                if ((status & 0xc) != 0) {
                    X0.o_2 update = X0.n_2.a(postponedUpdates, status >> 4, false);
                    if (update != null) {
                        // Postponed entries store their distance from the end, which later changes
                        // nearer the start do not shift; a stored 2 with size 12 gives position 9.
                        int updatedPosition = currentListSize - update.b - 1;
                        batchingCallback.c(posX, updatedPosition);
                        if ((status & 4) != 0) {
                            batchingCallback.d(updatedPosition, 1, payload);
                        }
                    } else {
                        postponedUpdates.add(new X0.o_2(posX, currentListSize - posX - 1, true));
                    }
                } else {
                    batchingCallback.a(posX, 1);
                    currentListSize--;
                }
            }
            while (posY > endY) {
                posY--;
                int status = diffResult.b[posY];
                if ((status & 0xc) != 0) {
                    X0.o_2 update = X0.n_2.a(postponedUpdates, status >> 4, true);
                    if (update == null) {
                        postponedUpdates.add(new X0.o_2(posY, currentListSize - posX, false));
                    } else {
                        batchingCallback.c(currentListSize - update.b - 1, posX);
                        if ((status & 4) != 0) {
                            batchingCallback.d(posX, 1, payload);
                        }
                    }
                } else {
                    batchingCallback.b(posX, 1);
                    currentListSize++;
                }
            }
            // Both cursors move to the diagonal's start; entries on it only ever get change calls.
            posX = diagonal.a;
            int oldPosition = posX;
            for (int step = 0; step < diagonalSize; step++) {
                // Only entries whose low four status bits equal 2 are reported as changed.
                if ((oldStatuses[oldPosition] & 0xf) == 2) {
                    batchingCallback.d(oldPosition, 1, payload);
                }
                oldPosition++;
            }
            diagonalIndex--;
            posY = diagonalY;
        }
        batchingCallback.e();
    }
}
