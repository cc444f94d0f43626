/*
 * Tests whether a point falls in a rectangle and, on a hit while the button is active, runs the
 * stored callback.
 */
package cymevel.benamati.it;

public class SimpleButton {
	private int					x0;
	private int 				y0;
	private int 				x1;
	private int 				y1;
	private onClickCallback		onClick;
	public boolean 				isActive=true;
	
	SimpleButton(int x,int y,int width,int height,onClickCallback cb) {
		x0=x;
		y0=y;
		x1=x+width;
		y1=y+height;
		onClick=cb;
	}

	boolean IsClick(int x,int y) {
		// Both edges count: with x=10 and width=20, hits span x from 10 to 30.
		boolean res=x>=x0 && x<=x1 && y>=y0 && y<=y1 && isActive;
		if (res)
			onClick.execute(x, y);
		return res;
	}
}
