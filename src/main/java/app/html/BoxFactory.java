/*
 * Builds list markers from a running sequence, spacing and generation; create passes the current
 * values, then adds one to generation, so after reset three calls give generations 1, 2 and 3.
 */
package app.html;

final class BoxFactory {
   /**
    * Holds -1 until reset or setSequence sets it.
    */
   private int sequence = -1;
   private int spacing = 0;
   private int generation = 1;
   public final void reset() {
      sequence = 0;
      spacing = 0;
      generation = 1;
   }
   public final void setSequence(int sequence) {
      this.sequence = sequence;
   }
   public final int getSequence() {
      return sequence;
   }
   public final void setSpacing(int spacing) {
      this.spacing = spacing;
   }
   public final void setGeneration(int generation) {
      this.generation = generation;
   }
   public final ListMarker create(PageView paper, int level) {
      // increments the generation when returning the marker
      ListMarker mark = new ListMarker(paper, level, sequence, spacing, generation);
      generation++;
      return mark;
   }
}
