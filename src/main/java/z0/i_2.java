/*
 * Keeps none of its constructor arguments, and invoke only calls getClass on the event.
 */
package z0;

public final class i_2 implements s0.j_2.a_2 {

	public i_2(b_2.a_2 source, String name,
			long startTime, long duration) {
	}

	@Override
	public void invoke(Object event) {
		((b_2) event).getClass();
	}
}
