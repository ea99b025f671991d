package ObroVo;

/**
 * Runs the procedure that a BulkEditDialog sends, and sets the outcome in the event.
 */
interface BulkEditListener {
  void onBulkEdit(BulkEditEvent e);
}
