package almero.connector.hive.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/** This class provides an empty implementation of {@link HiveTypeListener},
 * which can be extended to create a listener which only needs to handle a subset
 * of the available methods.
 */
public class HiveTypeBaseListener implements HiveTypeListener {
	/** {@inheritDoc} */
	@Override public void enterHiveType(HiveTypeParser.HiveTypeContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitHiveType(HiveTypeParser.HiveTypeContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterNumber(HiveTypeParser.NumberContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitNumber(HiveTypeParser.NumberContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterSized(HiveTypeParser.SizedContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitSized(HiveTypeParser.SizedContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterArray(HiveTypeParser.ArrayContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitArray(HiveTypeParser.ArrayContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterMap(HiveTypeParser.MapContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitMap(HiveTypeParser.MapContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterUnion(HiveTypeParser.UnionContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitUnion(HiveTypeParser.UnionContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterStruct(HiveTypeParser.StructContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitStruct(HiveTypeParser.StructContext ctx) { }

	/** {@inheritDoc} */
	@Override public void enterField(HiveTypeParser.FieldContext ctx) { }

	/** {@inheritDoc} */
	@Override public void exitField(HiveTypeParser.FieldContext ctx) { }

	/** {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override public void enterEveryRule(ParserRuleContext ctx) { }

	/** {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override public void exitEveryRule(ParserRuleContext ctx) { }

	/** {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override public void visitTerminal(TerminalNode node) { }

	/** {@inheritDoc}
	 * <p>The default implementation does nothing.</p>
	 */
	@Override public void visitErrorNode(ErrorNode node) { }
}
