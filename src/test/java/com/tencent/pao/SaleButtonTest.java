/*
 * Checks that SaleButton adds its ribbon only when on sale. It renders the button and a plain
 * Button, both with the same text and a 300×300 size, and compares the bitmaps; pixels away from
 * the top-right corner must match.
 */
package com.tencent.pao;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes `draw` produce real pixels, so the bitmap comparisons are meaningful.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleButtonTest {
	/**
	 * Fixed text, exact measure specs and layout bounds make any two renders identical except for
	 * what the button draws itself.
	 */
	private static Bitmap render(Button button) {
		button.setText("Mua");
		int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		button.measure(spec, spec);
		button.layout(0, 0, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void drawsTheRibbonOnlyWhenOnSale() {
		Bitmap plain = render(new Button(RuntimeEnvironment.getApplication()));
		SaleButton notOnSale = new SaleButton(RuntimeEnvironment.getApplication());
		notOnSale.setSale(false);
		// A button with `setSale(false)` must render exactly like a plain Button.
		assertTrue(render(notOnSale).sameAs(plain));

		SaleButton onSale = new SaleButton(RuntimeEnvironment.getApplication());
		onSale.setSaleText("50%");
		onSale.setSale(true);
		Bitmap sale = render(onSale);
		assertFalse(sale.sameAs(plain));
		// the ribbon sits at the top right corner; the rest of the button is unchanged
		for (int y = 150; y < 300; y += 10)
			for (int x = 0; x < 150; x += 10)
				assertEquals(plain.getPixel(x, y), sale.getPixel(x, y));
	}
}
