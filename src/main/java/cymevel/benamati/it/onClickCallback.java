/*
 * Callback that a SimpleButton runs with the coordinates of a hit inside it.
 */
package cymevel.benamati.it;

interface onClickCallback {
	void execute(int x,int y);
}
