package me.jack.main.itemsorter;

/** Opens the search anvil on 1.12 R1 servers. */
public class AnvilGUI_1_12_R1 extends Anvil {

}
