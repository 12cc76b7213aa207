package almero.connector.hive.parser;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link HiveTypeParser}.
 */
public interface HiveTypeListener extends ParseTreeListener {

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#hiveType}.
	 *
	 * @param ctx the parse tree
	 */
	void enterHiveType(HiveTypeParser.HiveTypeContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#hiveType}.
	 *
	 * @param ctx the parse tree
	 */
	void exitHiveType(HiveTypeParser.HiveTypeContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#number}.
	 *
	 * @param ctx the parse tree
	 */
	void enterNumber(HiveTypeParser.NumberContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#number}.
	 *
	 * @param ctx the parse tree
	 */
	void exitNumber(HiveTypeParser.NumberContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#sized}.
	 *
	 * @param ctx the parse tree
	 */
	void enterSized(HiveTypeParser.SizedContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#sized}.
	 *
	 * @param ctx the parse tree
	 */
	void exitSized(HiveTypeParser.SizedContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#array}.
	 *
	 * @param ctx the parse tree
	 */
	void enterArray(HiveTypeParser.ArrayContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#array}.
	 *
	 * @param ctx the parse tree
	 */
	void exitArray(HiveTypeParser.ArrayContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#map}.
	 *
	 * @param ctx the parse tree
	 */
	void enterMap(HiveTypeParser.MapContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#map}.
	 *
	 * @param ctx the parse tree
	 */
	void exitMap(HiveTypeParser.MapContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#union}.
	 *
	 * @param ctx the parse tree
	 */
	void enterUnion(HiveTypeParser.UnionContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#union}.
	 *
	 * @param ctx the parse tree
	 */
	void exitUnion(HiveTypeParser.UnionContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#struct}.
	 *
	 * @param ctx the parse tree
	 */
	void enterStruct(HiveTypeParser.StructContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#struct}.
	 *
	 * @param ctx the parse tree
	 */
	void exitStruct(HiveTypeParser.StructContext ctx);

	/**
	 * Enter a parse tree produced by {@link HiveTypeParser#field}.
	 *
	 * @param ctx the parse tree
	 */
	void enterField(HiveTypeParser.FieldContext ctx);

	/**
	 * Exit a parse tree produced by {@link HiveTypeParser#field}.
	 *
	 * @param ctx the parse tree
	 */
	void exitField(HiveTypeParser.FieldContext ctx);
}
