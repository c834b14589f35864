/*
 * Stand-in for the VHDL language's state machine analysis (not served by any registry). A state machine is a
 * signal or variable of an enumerated type that a case statement selects on; each assignment of a literal of
 * that type inside a when branch is a transition from the branch's states, under the enclosing conditions.
 */
package com.evrolia.hdt.vhdl.statemachines;

import com.evrolia.hdt.vhdl.statemachines.StatemachineAnalysis.Transition;
import com.evrolia.hdt.vhdl.statemachines.StatemachineAnalysis.Variable;
import com.evrolia.hdt.vhdl.vhdl.ArchitectureDeclaration;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StatemachineAnalyzer {

	private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|'.'|\\w+|<=|:=|=>|/=|>=|\\S");

	private static final Pattern TYPE = Pattern.compile("\\btype\\s+(\\w+)\\s+is\\s*\\(([^)]*)\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern OBJECT = Pattern.compile("\\b(?:signal|variable)\\s+([\\w\\s,]+?)\\s*:\\s*(\\w+)",
			Pattern.CASE_INSENSITIVE);

	/** An open case or if statement inside the analysed case statement. */
	private static class Frame {
		final boolean isCase;
		final List<String> previousConditions = new ArrayList<String>();
		String condition;

		Frame(boolean isCase) {
			this.isCase = isCase;
		}
	}

	public List<StatemachineAnalysis> analyze(DesignFile designFile) {
		List<StatemachineAnalysis> analyses = new ArrayList<StatemachineAnalysis>();
		designFile.getArchitectures().forEach(architecture -> analyses.addAll(analyze(architecture)));
		return analyses;
	}

	public List<StatemachineAnalysis> analyze(ArchitectureDeclaration architecture) {
		// the state type may be declared anywhere in the file, a package included
		Map<String, List<String>> literalsByType = new HashMap<String, List<String>>();
		Matcher matcher = TYPE.matcher(((DesignFile) architecture.eContainer()).getText());
		while (matcher.find()) {
			literalsByType.put(matcher.group(1).toLowerCase(), Arrays.asList(matcher.group(2).trim().split("\\s*,\\s*")));
		}
		Map<String, List<String>> literalsByObject = new HashMap<String, List<String>>();
		Map<String, String> typeByObject = new HashMap<String, String>();
		matcher = OBJECT.matcher(architecture.getText());
		while (matcher.find()) {
			String type = matcher.group(2).toLowerCase();
			for (String name : matcher.group(1).trim().split("\\s*,\\s*")) {
				if (literalsByType.containsKey(type)) {
					literalsByObject.put(name.toLowerCase(), literalsByType.get(type));
					typeByObject.put(name.toLowerCase(), type);
				}
			}
		}
		List<MatchResult> tokens = TOKEN.matcher(architecture.getText()).results().collect(Collectors.toList());
		Map<String, StatemachineAnalysis> analyses = new LinkedHashMap<String, StatemachineAnalysis>();
		for (int i = 0; i + 2 < tokens.size(); i++) {
			String selector = word(tokens, i + 1);
			if (word(tokens, i).equals("case") && literalsByObject.containsKey(selector) && word(tokens, i + 2).equals("is")) {
				String name = tokens.get(i + 1).group();
				StatemachineAnalysis analysis = analyses.computeIfAbsent(selector,
						key -> new StatemachineAnalysis(new Variable(name), literalsByObject.get(key)));
				readCase(tokens, i + 3, analysis, typeByObject, architecture.getText());
			}
		}
		return new ArrayList<StatemachineAnalysis>(analyses.values());
	}

	private void readCase(List<MatchResult> tokens, int start, StatemachineAnalysis analysis,
			Map<String, String> typeByObject, String text) {
		String stateType = typeByObject.get(analysis.getVariable().getReference());
		Map<String, String> literals = new LinkedHashMap<String, String>();
		analysis.getStates().forEach(state -> literals.put(state.toLowerCase(), state));
		List<Frame> frames = new ArrayList<Frame>(List.of(new Frame(true)));
		List<String> branch = null;
		List<String> named = new ArrayList<String>();
		// the branches' transitions wait for the end of the case, when 'others' is known
		List<Object[]> found = new ArrayList<Object[]>();
		int i = start;
		while (i < tokens.size() && !frames.isEmpty()) {
			String token = word(tokens, i);
			Frame top = frames.get(frames.size() - 1);
			if (token.equals("end")) {
				if (word(tokens, i + 1).equals("if") || word(tokens, i + 1).equals("case")) {
					frames.remove(frames.size() - 1);
				}
				i++;
			} else if (token.equals("case")) {
				frames.add(new Frame(true));
				i = find(tokens, i, "is");
			} else if (token.equals("when") && top.isCase) {
				int arrow = find(tokens, i, "=>");
				if (frames.size() == 1) {
					branch = new ArrayList<String>();
					for (int choice = i + 1; choice < arrow; choice++) {
						branch.add(word(tokens, choice));
					}
					named.addAll(branch);
				}
				i = arrow;
			} else if (token.equals("if") || token.equals("elsif")) {
				int then = find(tokens, i, "then");
				if (token.equals("if")) {
					top = new Frame(false);
					frames.add(top);
				} else {
					top.previousConditions.add(top.condition);
				}
				top.condition = text.substring(tokens.get(i + 1).start(), tokens.get(then - 1).end()).replaceAll("\\s+", " ");
				i = then;
			} else if (token.equals("else") && !top.isCase) {
				top.previousConditions.add(top.condition);
				top.condition = null;
			} else if (word(tokens, i + 1).equals("<=") || word(tokens, i + 1).equals(":=")) {
				int end = find(tokens, i, ";");
				String value = word(tokens, i + 2);
				if (branch != null && end == i + 3 && stateType.equals(typeByObject.get(token)) && literals.containsKey(value)) {
					found.add(new Object[] { branch, literals.get(value), conditionsOf(frames) });
				}
				i = end;
			}
			i++;
		}
		for (Object[] transition : found) {
			List<String> choices = (List<String>) transition[0];
			for (String state : literals.keySet()) {
				if (choices.contains(state) || choices.contains("others") && !named.contains(state)) {
					analysis.getTransitions().add(new Transition(literals.get(state), (String) transition[1],
							(List<String>) transition[2]));
				}
			}
		}
	}

	/** @return the conditions of the enclosing if statements, outermost first; an else negates */
	private static List<String> conditionsOf(List<Frame> frames) {
		List<String> conditions = new ArrayList<String>();
		for (Frame frame : frames) {
			frame.previousConditions.forEach(condition -> conditions.add("not (" + condition + ")"));
			if (!frame.isCase && frame.condition != null) {
				conditions.add(frame.condition);
			}
		}
		return conditions;
	}

	private static String word(List<MatchResult> tokens, int index) {
		return index < tokens.size() ? tokens.get(index).group().toLowerCase() : "";
	}

	private static int find(List<MatchResult> tokens, int from, String word) {
		int index = from;
		while (index < tokens.size() && !word(tokens, index).equals(word)) {
			index++;
		}
		return index;
	}
}
