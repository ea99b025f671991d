package ObroVo;

/**
 * Package-private BaseScriptable subtype with an empty constructor and no added behaviour.
 */
class TextBuffer2 extends BaseScriptable {
          TextBuffer2() {

          }
}
