package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task, for tasks that are already complete (made by Tasks): holds
 * either a result or the exception it failed with.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * The result; a failure of the given type is thrown as it is, any other failure wrapped.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        // Play services throws RuntimeExecutionException here, a subclass of RuntimeException,
        // instead of a plain RuntimeException.
        throw new RuntimeException(exception);
    }
}
