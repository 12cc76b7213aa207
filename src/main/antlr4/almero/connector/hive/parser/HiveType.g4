grammar HiveType;

options { caseInsensitive = true; }

@header {
import java.util.ArrayList;
import java.util.List;

import almero.connector.hive.type.HiveType;
import almero.connector.hive.type.HtField;
}

// A composite type is built only while no syntax error was seen, so a part lost to an error never
// reaches a constructor. The outermost hiveType must also reach the end of the input; otherwise its
// ht is null.
hiveType returns [HiveType ht]
@after { if ($ctx.getParent() == null && (getNumberOfSyntaxErrors() > 0 || _input.LA(1) != EOF)) $ht = null; }
    : TINYINT           { $ht = HiveType.TINYINT; }
    | SMALLINT          { $ht = HiveType.SMALLINT; }
    | INT               { $ht = HiveType.INTEGER; }
    | BIGINT            { $ht = HiveType.BIGINT; }
    | FLOAT             { $ht = HiveType.FLOAT; }
    | DOUBLE PRECISION? { $ht = HiveType.DOUBLE; }
    | TIMESTAMP         { $ht = HiveType.TIMESTAMP; }
    | DATE              { $ht = HiveType.DATE; }
    | INTERVAL          { $ht = HiveType.INTERVAL; }
    | STRING            { $ht = HiveType.STRING; }
    | BOOLEAN           { $ht = HiveType.BOOLEAN; }
    | BINARY            { $ht = HiveType.BINARY; }
    | number            { $ht = $number.ht; }
    | sized             { $ht = $sized.ht; }
    | array             { $ht = $array.ht; }
    | map               { $ht = $map.ht; }
    | union             { $ht = $union.ht; }
    | struct            { $ht = $struct.ht; }
    ;

// "decimal" gives (10,0), "decimal(5)" gives (5,0).
number returns [HiveType ht]
locals [int precision = 10, int scale = 0]
    : kind=(DECIMAL | NUMERIC) ('(' p=INTEGER { $precision = Integer.parseInt($p.text); } (',' s=INTEGER { $scale = Integer.parseInt($s.text); })? ')')?
      { $ht = HiveType.number($kind.type == DECIMAL ? HiveType.Type.Decimal : HiveType.Type.Numeric, $precision, $scale); }
    ;

sized returns [HiveType ht]
    : kind=(VARCHAR | CHAR) '(' size=INTEGER ')'
      { $ht = HiveType.sized($kind.type == VARCHAR ? HiveType.Type.Varchar : HiveType.Type.Char, Integer.parseInt($size.text)); }
    ;

array returns [HiveType ht]
    : ARRAY '<' element=hiveType '>' { if (getNumberOfSyntaxErrors() == 0) $ht = HiveType.array($element.ht); }
    ;

map returns [HiveType ht]
    : MAP '<' key=hiveType ',' value=hiveType '>' { if (getNumberOfSyntaxErrors() == 0) $ht = HiveType.map($key.ht, $value.ht); }
    ;

union returns [HiveType ht]
    : UNIONTYPE '<' types+=hiveType (',' types+=hiveType)* '>'
      {
        if (getNumberOfSyntaxErrors() == 0) {
          List<HiveType> alternatives = new ArrayList<>();
          for (HiveTypeContext alternative : $ctx.types) alternatives.add(alternative.ht);
          $ht = HiveType.union(alternatives);
        }
      }
    ;

struct returns [HiveType ht]
    : STRUCT '<' fields+=field (',' fields+=field)* '>'
      {
        if (getNumberOfSyntaxErrors() == 0) {
          List<HtField> structFields = new ArrayList<>();
          for (FieldContext structField : $ctx.fields) structFields.add(structField.htField);
          $ht = HiveType.struct(structFields);
        }
      }
    ;

// A field name is a word (keywords included) or a back-quoted name in which `` stands for `.
field returns [HtField htField]
    : name=(IDENTIFIER | INTEGER | QUOTED | TINYINT | SMALLINT | INT | BIGINT | FLOAT | DOUBLE | PRECISION | DECIMAL
          | NUMERIC | TIMESTAMP | DATE | INTERVAL | STRING | VARCHAR | CHAR | BOOLEAN | BINARY | ARRAY | MAP
          | UNIONTYPE | STRUCT) ':' type=hiveType
      {
        if (getNumberOfSyntaxErrors() == 0) {
          String text = $name.text;
          if ($name.type == QUOTED) text = text.substring(1, text.length() - 1).replace("``", "`");
          $htField = new HtField(text, $type.ht);
        }
      }
    ;

TINYINT   : 'tinyint';
SMALLINT  : 'smallint';
INT       : 'int' | 'integer';
BIGINT    : 'bigint';
FLOAT     : 'float';
DOUBLE    : 'double';
PRECISION : 'precision';
DECIMAL   : 'decimal';
NUMERIC   : 'numeric';
TIMESTAMP : 'timestamp';
DATE      : 'date';
INTERVAL  : 'interval';
STRING    : 'string';
VARCHAR   : 'varchar';
CHAR      : 'char';
BOOLEAN   : 'boolean';
BINARY    : 'binary';
ARRAY     : 'array';
MAP       : 'map';
UNIONTYPE : 'uniontype';
STRUCT    : 'struct';

INTEGER    : [0-9]+;
IDENTIFIER : [a-z0-9_]+;
QUOTED     : '`' (~'`' | '``')+ '`';
WS         : [ \t\r\n]+ -> skip;
