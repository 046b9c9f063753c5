/*
 * Runs a task on the current thread at once, or queues it when a loop is already running on that
 * thread. The state is per thread, so the outer call drains the queue that nested calls fill.
 * runUndispatched returns true when the task was only queued and false when it ran here.
 */
package unnamed;

public final class UndispatchedEventLoop {
    public static final UndispatchedEventLoop INSTANCE = new UndispatchedEventLoop();
    /**
     * Each thread gets its own EventLoopState from the factory on first get.
     */
    public static final ThreadLocalValue<EventLoopState> eventLoop;

    public final boolean runUndispatched(DispatchableTask<?> task) {
        Intrinsics.checkNotNullParameter(task, "task");
        EventLoopState state = eventLoop.get();
        if (state.isActive) {
            // A loop is already running on this thread: queue the task for it
            state.queue.addLast(task);
            return true;
        } else {
            Intrinsics.checkNotNullExpressionValue(state, "eventLoop");
            try {
                // Set before the task resumes so that any task submitted from inside it is queued
                // instead of nesting another loop.
                state.isActive = true;
                TaskDispatching.resume(task, task.getDelegate(), 3);
                Runnable runnable;
                // Drains first in, first out, including tasks queued while draining, and ends when
                // the queue is empty.
                while ((runnable = state.queue.removeFirstOrNull()) != null) {
                    runnable.run();
                }

                return false;
            } catch (Throwable e) {
                // On any failure the remaining tasks are dropped, not run.
                state.queue.clear();
                throw new WrappedRuntimeException("Unexpected exception in undispatched event loop, clearing pending tasks", e);
            } finally {
                // Cleared even on failure, so the next call on this thread starts a fresh loop.
                state.isActive = false;
            }

        }
    }

    static {
        eventLoop = new ThreadLocalValue<>(EventLoopStateFactory.INSTANCE);
    }

    public static final class EventLoopState {
        public boolean isActive;
        public final TaskQueue<Runnable> queue;

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof EventLoopState) {
                    EventLoopState state = (EventLoopState) other;
                    if (this.isActive == state.isActive && Intrinsics.areEqual(this.queue, state.queue)) {
                        return true;
                    }
                }
                return false;
            }

            return true;
        }

        public int hashCode() {
            int active = this.isActive ? 1 : 0;
            int result = (active != 0 ? 1 : active) * 31;
            TaskQueue<Runnable> queue = this.queue;
            return result + (queue != null ? queue.hashCode() : 0);
        }

        public String toString() {
            return "EventLoop(isActive=" + this.isActive + ", queue=" + this.queue + ")";
        }

        public EventLoopState(boolean isActive, TaskQueue<Runnable> queue) {
            Intrinsics.checkNotNullParameter(queue, "queue");
            this.isActive = isActive;
            this.queue = queue;
        }

        public EventLoopState(boolean isActive, TaskQueue queue, int mask, DefaultConstructorMarker marker) {
            // Bit 1 of mask defaults isActive to false, and bit 2 defaults the queue to a new
            // TaskQueue. The no-arg constructor passes 3, so both defaults apply.
            this((mask & 1) != 0 ? false : isActive, (mask & 2) != 0 ? new TaskQueue() : queue);
        }

        public EventLoopState() {
            this(false, null, 3, null);
        }
    }
}
