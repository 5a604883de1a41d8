package com.velvalix.shared.ui2;

/** Custom, advanceable enumerator for use by the history list. */
final class NodeEnumerator implements AdvanceableEnumeration
{
  //----------------------------------------------------------------------------
  // State.
  //----------------------------------------------------------------------------

      private ListNode current = null;
      private HistoryList list = null;


  //----------------------------------------------------------------------------
  // Bootstrapping.
  //----------------------------------------------------------------------------

    NodeEnumerator(HistoryList list) 
    {
      // A null current marks the unstarted state; the first step goes to the list's tail.
      this.list = list;
      this.current = null;
    }


  //----------------------------------------------------------------------------
  // AdvanceableEnumeration interface implementation.
  //----------------------------------------------------------------------------

    /**
      Return true if there is another element to step to: the first node when
      unstarted, otherwise the next link of the current node.
      */
    public final boolean hasMoreElements()
    {
      // If unstarted, check the first node (null if empty).
      if (this.current==null) return (this.list.tail!=null ? true : false);

      // Just check the next link. If null, return false.
      return (this.current.next!=null ? true : false);
    }

    /**
      Step to the next node and return its data.
      */
    public final Object nextElement()
    {
      // If unstarted, set current to tail (first elt). Otherwise,
      // step to the next link.
      if (this.current==null) this.current = list.tail;
      else this.current = this.current.next;

      // Traversal begins at tail and follows next links. Call only after hasMoreElements returned
      // true; stepping past the last node leaves current null and this dereference fails.
      return this.current.data;
    }

    /**
      Return true if the current node is the list's cursor node.
      */
    public final boolean isFinished() 
    {
      // Compares node identity with the list's cursor. Before the first step this is true only if
      // the list has no cursor node.
      if (this.current==list.current) return true;

      return false;
    }

}
