package app.auth;

/**
 * Shared, stateless callback that ignores every response given to it.
 */
public final class NoOpListener implements t1.o_2.c_2 {

		public static final NoOpListener INSTANCE = new NoOpListener();

		@Override
		public final void b(t1.s_2 response) {}
	}
