/*
 * Greeting extension point, code greeting, which tenant classes implement.
 */
package com.ai.bmg.example;

import com.ai.bmg.common.extension.annotation.AIExtension;

public interface IGreetingExtension {
    @AIExtension(code = "greeting")
    String greet(String name);
}
