/*
 * Keeps a source and data and, for tag 0, passes both to the event's d method; other tags only
 * call getClass on the event.
 */
package z0;

public final class j_2 implements s0.j_2.a_2 {

	public final int a;

	public final b_2.a_2 b;

	public final I0.l_2 c;


	public j_2(b_2.a_2 source, I0.l_2 data,
      int tag) {
		this.a = tag;
		this.b = source;
		this.c = data;
	}

	@Override
	public void invoke(Object event) {
		switch (a) {

			case 0:
				((b_2) event).d(b, c);
				return;

			default:
				((b_2) event).getClass();
				return;
		}
	}
}
