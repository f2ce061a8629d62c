/*
 * Keeps only the tag, and every branch of invoke merely calls getClass on the event, so the tag
 * changes nothing.
 */
package z0;

public final class k_2 implements s0.j_2.a_2 {
	public final int a;

	public k_2(b_2.a_2 source, int tag) {
		this.a = tag;
	}

	@Override
	public void invoke(Object event) {
		switch (a) {
			case 0:
				((b_2) event).getClass();
				return;

			case 1:
				((b_2) event).getClass();
				return;

			default:
				((b_2) event).getClass();
				return;
		}
	}
}
