package ObroVo;

/**
 * Creates the view that a RenameDialog sends, and sets the outcome in the event.
 */
interface RenameListener {
  void onRename(RenameEvent e);
}
