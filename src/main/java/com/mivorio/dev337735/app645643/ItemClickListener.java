package com.mivorio.dev337735.app645643;

/**
 * Receives the adapter position of a tapped index entry.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
