package me.jack.main.itemsorter;

/** Opens the search anvil on 1.10 R1 servers. */
public class AnvilGUI_1_10_R1 extends Anvil {

}
