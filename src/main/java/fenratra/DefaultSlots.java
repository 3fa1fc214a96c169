/*
 * A Sprite whose setDefaults copies direction and reserved3 from entries 0 and 2 of a shared byte
 * table.
 */
package fenratra;

public class DefaultSlots extends Sprite {

	static byte[] defaultValues = new byte[] {
		0, 17, 0, 1,
		6, 0, 2, 17,
		0, 3, 6, 0
	};

	public void clearState() {
	}

	public void setDefaults() {
		this.direction = defaultValues[0];
		this.reserved3 = defaultValues[2];
	}
}
