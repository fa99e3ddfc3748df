package com.daltelin.pdt.core.ast.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.AstTestSources;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The data contexts in scope at an offset, walked the way content assist walks them.
 */
class DCWalkerTest {

	private static List<String> tablesAt(String text, ICompilationUnit cu, String marker) throws Exception {
		DCWalker walker = new DCWalker();
		walker.setOffset(text.indexOf(marker));
		try {
			walker.openedge__unit((ASTNode) cu);
		} catch (ReachedBoundsException e) {
			// the walk ends at the first node after the offset
		}
		return walker.getDataContexts().stream().filter(c -> c.getType() == 50).map(DataContext::getData)
				.collect(Collectors.toList());
	}

	@Test
	void forEachTableIsInScopeOnlyInsideItsBlock() throws Exception {
		String text = AstTestSources.read("orders.p");
		ICompilationUnit cu = AstTestSources.parse(text, 8);
		// the FIND at procedure level, and inside the FOR EACH block its table as well
		assertEquals(List.of("ttLine", "ttLine"), tablesAt(text, cu, "piCount = piCount"));
		assertEquals(List.of("ttLine"), tablesAt(text, cu, "RUN showTotal"));
	}
}
