package me.jack.main.itemsorter;

/** Opens the search anvil on 1.9 R2 servers. */
public class AnvilGUI_1_9_R2 extends Anvil {

}
