/*
 * Copies raw sound resource ids into int constants, so callers can pass a sound to a player by one
 * of these names rather than reaching into R.raw.
 */
package app.fennetia.sdk;

/**
 * Short sounds in res/raw: the seven notes C to B of the sound quiz and the spin wheel's two sounds.
 */
public final class NoteIds {

	public static final int noteC = R.raw.note_c;

	public static final int noteD = R.raw.note_d;

	public static final int noteE = R.raw.note_e;

	public static final int noteF = R.raw.note_f;

	public static final int noteG = R.raw.note_g;

	public static final int noteA = R.raw.note_a;

	public static final int noteB = R.raw.note_b;

	public static final int sound_spin = R.raw.sound_spin;

	public static final int sound_result = R.raw.sound_result;
}
