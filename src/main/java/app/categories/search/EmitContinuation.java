/*
 * Continuation for CategoriesFlowSource.emit. On resume it stores the result, sets label's sign
 * bit to mark a resumption, and calls emit again with a null value and itself, so emit can
 * continue from its saved label.
 */
package app.categories.search;

import app.coroutine.Continuation;
import continuation.ContinuationImpl;
import flow.CategoriesFlowSource;

public final class EmitContinuation extends ContinuationImpl {
    public final CategoriesFlowSource source;
    public Object result;
    public int label;

    public EmitContinuation(CategoriesFlowSource categoriesFlowSource, Continuation continuation) {
        super(continuation);
        this.source = categoriesFlowSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object emit;
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        emit = this.source.emit(null, this);
        return emit;
    }
}
