/*
 * Keeps only the data argument and passes it to the event's h method whenever invoke runs.
 */
package z0;

import java.io.IOException;

public final class m_2 implements s0.j_2.a_2 {

	public final I0.l_2 a;

	public m_2(b_2.a_2 source,
			I0.k_2 info, I0.l_2 data,
			IOException error, boolean canceled) {
		this.a = data;
	}

	@Override
	public void invoke(Object event) {
		((b_2) event).h(a);
	}
}
