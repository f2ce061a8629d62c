/*
 * Stores source, count and amount but drops limit; tag 0 only calls getClass, and any other tag
 * passes all three to the event's e method.
 */
package z0;

public final class l_2 implements s0.j_2.a_2 {

	public final int a;

	public final b_2.a_2 b;

	public final int c;

	public final long d;

	public l_2(b_2.a_2 source, int count,
      long amount, long limit, int tag) {
		this.a = tag;
		this.b = source;
		this.c = count;
		this.d = amount;
	}

	@Override
	public void invoke(Object event) {
		switch (a) {
			case 0:
				((b_2) event).getClass();
				return;

			default:
				((b_2) event).e(b, c, d);
				return;
		}
	}
}
