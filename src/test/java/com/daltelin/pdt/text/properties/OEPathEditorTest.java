package com.daltelin.pdt.text.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The directory fields of the build page (needs a display: runs under Xvfb): a path that is not
 * an existing directory is greyed, unless the page accepts it as typed, as the r-code destination
 * does for paths with variables.
 */
class OEPathEditorTest {

	private static final RGB GREY = new RGB(200, 200, 200);

	@Test
	void greysPathsThatAreNoDirectoryUnlessThePageAcceptsThem(@TempDir Path dir) {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (run under xvfb-run)");
		Shell shell = new Shell(Display.getDefault());
		try {
			OEPathEditor plain = new OEPathEditor("bld_staticpath", "Static", shell);
			plain.setStringValue(dir.resolve("missing").toString());
			assertEquals(GREY, plain.getTextControl().getForeground().getRGB());
			plain.setStringValue(dir.toString());
			assertNotEquals(GREY, plain.getTextControl().getForeground().getRGB());

			OEPathEditor rcode = new OEPathEditor("bld_rcodepath", "R-code", shell) {
				@Override
				protected boolean isValidPath(String path, boolean b) {
					return true;
				}
			};
			rcode.setStringValue("${workspace_loc}/rcode");
			assertNotEquals(GREY, rcode.getTextControl().getForeground().getRGB());
		} finally {
			shell.dispose();
		}
	}
}
