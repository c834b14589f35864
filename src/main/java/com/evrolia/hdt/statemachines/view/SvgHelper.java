package com.evrolia.hdt.statemachines.view;

import com.google.common.collect.Iterables;
import com.google.common.xml.XmlEscapers;
import com.evrolia.hdt.annotations.Log;
import com.evrolia.hdt.graphics.ui.util.KielerUtils;

import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KEdgeLayout;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPoint;
import de.cau.cs.kieler.klighd.kgraph.KShapeLayout;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.elk.core.options.EdgeRouting;
import org.eclipse.emf.common.util.EList;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.CollectionLiterals;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@Log
public class SvgHelper {

	private static final String[] STRINGS;

	// Decodes the string table: two encoded blocks of length-prefixed segments.
	static {
		String[] strings = new String[48];
		int count = 0;
		String encoded = "ïøR.½\u0004úìíT)ö\u001aà¿ýG4ö\u0018¨þà\u001dfà\u0009½¹Q/ù\u000b²¢»";
		int encodedLength = "ïøR.½\u0004úìíT)ö\u001aà¿ýG4ö\u0018¨þà\u001dfà\u0009½¹Q/ù\u000b²¢»".length();
		char segmentLength = '\u001a';
		int index = -1;
		boolean lastBlock = false;
		while (true) {
			index++;
			strings[count++] = decode(encoded.substring(index, index + segmentLength));
			if ((index += segmentLength) < encodedLength) {
				segmentLength = encoded.charAt(index);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "\u0096\u0090\rùöH2°\u0019»òðJ? ]\u0010£¶U2ä\u0013¿¡\u0093\u001aiù\u001a¼ì§\u0007èðB2õBø\u0007£¶R#å\u000bä\u0001â\n½¹N#ô\u0018²ë¤\u0004\u0014ëü^2°\u001e´üñI4 ]·öýB*ø]\u0002Ü¹\u0002Î¹\u0014ÌéJ/ó\u001aúìüA+ø\u0011®¿îO2õ_\u000b£éG2õ_¾¢»kf\u000eùðJ*§_ùùÿ@\"øHá\u0010ìíT)ö\u001aà¿º\u0015v®Oé¯¢\u0001³\u0006ëü^2½\u0004\u0009£ëC%é_¢¢»\u000f½¹@/ñ\u0013ç½÷I(ø]õ¡\u0002½§\u0003\u0096\u0090/\u000eùðJ*§_ù¯©\u0016v­Oá\u0006½¹T> ]\n¶»\u0018zé\u000cªþ÷\u0018'£êP!½\u0007·ó÷U{¿\u0017®ëé\u001ci²\u0008­è·Qu³\u0010¨ø¶\u0014v­OõìïAd\u001bûöK/ó\u001e´ë´D'î\u001a¶ö÷C{¿\u0017»ñþO(ú]\u0005½¹_{¿\u000f¿éI/ó\u000b©¿êM/í\u000f¿û(½¹@/ñ\u0013ç½÷I(ø]úòøT-ø\r÷ú÷B{¿\n¨ó±\u0005'ï\rµè°\u0004i£\u0006£¶U0úA\u0006íüE2½\u0004\u0005£íC>é\rüõG5îBøìíG2ø]\u0001½\rìíT)ö\u001aà¿÷I(øD\u0006£ýC îA\u0003½¶\u0018\u0017£êR?ñ\u001aúëàV# ]®úáRiþ\u000c©½§\r½¹@)ó\u000b÷ìð\\# ]\u008d£ôG4ö\u001a¨¿ðB{¿\u001e¨íöQd½\u0009³úîd)åBø¯¹\u0016f¬Oú®©\u0004fï\u001a¼Ç¤\u0004w­]úíü@\u001f ]ï½¹K'ï\u0014¿íÎO\"é\u0017ç½¡\u0004fð\u001e¨ôüT\u000eø\u0016½÷í\u001bd¥]úðëO#ó\u000bç½øS2ò]ä£éG2õ_¾¢»kv±O\u0096®©\nsÑOö®©\\d²Aæ°ôG4ö\u001a¨¡\u0006½¹T? ]\u0012£éI*ä\u0013³ñü\u00066ò\u0016´ëê\u001bd\u000cüõG5îBøúýA#¿\u0015ëëG(î\u0019µíô\u001bdé\r»ñêJ'é\u001aò\u0001â\u0002Ó¹\u0008£¶R5í\u001e´¡";
			encodedLength = "\u0096\u0090\rùöH2°\u0019»òðJ? ]\u0010£¶U2ä\u0013¿¡\u0093\u001aiù\u001a¼ì§\u0007èðB2õBø\u0007£¶R#å\u000bä\u0001â\n½¹N#ô\u0018²ë¤\u0004\u0014ëü^2°\u001e´üñI4 ]·öýB*ø]\u0002Ü¹\u0002Î¹\u0014ÌéJ/ó\u001aúìüA+ø\u0011®¿îO2õ_\u000b£éG2õ_¾¢»kf\u000eùðJ*§_ùùÿ@\"øHá\u0010ìíT)ö\u001aà¿º\u0015v®Oé¯¢\u0001³\u0006ëü^2½\u0004\u0009£ëC%é_¢¢»\u000f½¹@/ñ\u0013ç½÷I(ø]õ¡\u0002½§\u0003\u0096\u0090/\u000eùðJ*§_ù¯©\u0016v­Oá\u0006½¹T> ]\n¶»\u0018zé\u000cªþ÷\u0018'£êP!½\u0007·ó÷U{¿\u0017®ëé\u001ci²\u0008­è·Qu³\u0010¨ø¶\u0014v­OõìïAd\u001bûöK/ó\u001e´ë´D'î\u001a¶ö÷C{¿\u0017»ñþO(ú]\u0005½¹_{¿\u000f¿éI/ó\u000b©¿êM/í\u000f¿û(½¹@/ñ\u0013ç½÷I(ø]úòøT-ø\r÷ú÷B{¿\n¨ó±\u0005'ï\rµè°\u0004i£\u0006£¶U0úA\u0006íüE2½\u0004\u0005£íC>é\rüõG5îBøìíG2ø]\u0001½\rìíT)ö\u001aà¿÷I(øD\u0006£ýC îA\u0003½¶\u0018\u0017£êR?ñ\u001aúëàV# ]®úáRiþ\u000c©½§\r½¹@)ó\u000b÷ìð\\# ]\u008d£ôG4ö\u001a¨¿ðB{¿\u001e¨íöQd½\u0009³úîd)åBø¯¹\u0016f¬Oú®©\u0004fï\u001a¼Ç¤\u0004w­]úíü@\u001f ]ï½¹K'ï\u0014¿íÎO\"é\u0017ç½¡\u0004fð\u001e¨ôüT\u000eø\u0016½÷í\u001bd¥]úðëO#ó\u000bç½øS2ò]ä£éG2õ_¾¢»kv±O\u0096®©\nsÑOö®©\\d²Aæ°ôG4ö\u001a¨¡\u0006½¹T? ]\u0012£éI*ä\u0013³ñü\u00066ò\u0016´ëê\u001bd\u000cüõG5îBøúýA#¿\u0015ëëG(î\u0019µíô\u001bdé\r»ñêJ'é\u001aò\u0001â\u0002Ó¹\u0008£¶R5í\u001e´¡".length();
			segmentLength = '\u0002';
			index = -1;
			lastBlock = true;
		}
		STRINGS = strings;
	}

	private static String decode(final String segment) {
		char[] chars = segment.toCharArray();
		int position = 0;
		do {
			int key;
			switch (position % 7) {
				case 0:
					key = 159;
					break;
				case 1:
					key = 153;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 70;
					break;
				case 4:
					key = 157;
					break;
				case 5:
					key = 127;
					break;
				default:
					key = 218;
					break;
			}
			chars[position] = (char) (chars[position] ^ key);
			position++;
		} while (position < chars.length);
		return new String(chars).intern();
	}

	public String createSvg(KNode kNode, EdgeRouting edgeRouting) {
		StringConcatenation _builder = new StringConcatenation();
		_builder.append(STRINGS[25]);
		_builder.newLine();
		_builder.append("\t");
		_builder.append(STRINGS[5]);
		_builder.append(KielerUtils.getShapeLayout(kNode).getWidth(), "\t");
		_builder.append(STRINGS[8]);
		_builder.append(KielerUtils.getShapeLayout(kNode).getHeight(), "\t");
		_builder.append(STRINGS[20]);
		_builder.newLineIfNotEmpty();
		_builder.append(STRINGS[36]);
		_builder.newLine();
		_builder.append("\t");
		_builder.append(STRINGS[40]);
		_builder.newLine();
		_builder.append(STRINGS[2]);
		_builder.append(STRINGS[38]);
		_builder.newLine();
		_builder.append(STRINGS[21]);
		_builder.append(STRINGS[31]);
		_builder.newLine();
		_builder.append(STRINGS[21]);
		_builder.append(STRINGS[14]);
		_builder.newLine();
		_builder.append(STRINGS[21]);
		_builder.append(STRINGS[15]);
		_builder.newLine();
		_builder.append(STRINGS[21]);
		_builder.append(STRINGS[7]);
		_builder.newLine();
		_builder.append(STRINGS[2]);
		_builder.append(STRINGS[0]);
		_builder.newLine();
		_builder.append(STRINGS[2]);
		_builder.append(STRINGS[17]);
		_builder.newLine();
		_builder.append(STRINGS[21]);
		_builder.append(STRINGS[22]);
		_builder.newLine();
		_builder.append(STRINGS[21]);
		_builder.append(STRINGS[35]);
		_builder.newLine();
		_builder.append(STRINGS[2]);
		_builder.append(STRINGS[45]);
		_builder.newLine();
		_builder.append("\t");
		_builder.append(STRINGS[4]);
		_builder.newLine();
		{
			for(final KNode node : kNode.getChildren()) {
				_builder.append("\t");
				_builder.append(this.nodeSvg(node, edgeRouting), "\t");
				_builder.newLineIfNotEmpty();
			}
		}
		_builder.append(STRINGS[30]);
		_builder.newLine();
		return _builder.toString();
	}
	
	private String nodeSvg(final KNode node, final EdgeRouting edgeRouting) {
		String _xblockexpression = null;
		{
			final KShapeLayout nodeShapeLayout = KielerUtils.getShapeLayout(node);
			final List<String> edgeSvgs = CollectionLiterals.<String>newArrayList();
			final KLabel label = IterableExtensions.<KLabel>head(node.getLabels());
			for(final KEdge edge : node.getOutgoingEdges()) {
				{
					final KEdgeLayout edgeLayout = KielerUtils.getEdgeLayout(edge);
					final KLabel edgeLabel = IterableExtensions.<KLabel>head(edge.getLabels());
					EList<?> _data = null;
					if (edgeLabel!=null) {
						_data=edgeLabel.getData();
					}
					Iterable<KShapeLayout> _filter = null;
					if (_data!=null) {
						_filter=Iterables.<KShapeLayout>filter(_data, KShapeLayout.class);
					}
					KShapeLayout _head = null;
					if (_filter!=null) {
						_head=IterableExtensions.<KShapeLayout>head(_filter);
					}
					final KShapeLayout edgeLabelLayout = (_head != null) ? _head : KielerUtils.getShapeLayout(edgeLabel);
					StringConcatenation _builder = new StringConcatenation();
					_builder.append(this.pathSvg(edgeLayout.getSourcePoint(), 
						edgeLayout.getBendPoints(), edgeLayout.getTargetPoint(), edgeRouting));
					_builder.newLineIfNotEmpty();
					if (edgeLabel != null) {
						_builder.append(STRINGS[32]);
						_builder.newLine();
						_builder.append("\t");
						_builder.append(STRINGS[43]);
						_builder.newLine();
						_builder.append("\t");
						_builder.append(STRINGS[26]);
						_builder.newLine();
						_builder.append("\t");
						_builder.append(STRINGS[3]);
						_builder.append(KielerUtils.getFontName(edgeLabelLayout), "\t");
						_builder.append(STRINGS[39]);
						_builder.append(KielerUtils.getFontSize(edgeLabelLayout), "\t");
						_builder.append(STRINGS[34]);
						_builder.newLineIfNotEmpty();
						_builder.append("\t");
						_builder.append(STRINGS[44]);
						_builder.append(edgeLabelLayout.getXpos(), "\t");
						_builder.append("");
						_builder.newLineIfNotEmpty();
						_builder.append("\t");
						_builder.append(STRINGS[16]);
						_builder.append(edgeLabelLayout.getYpos(), "\t");
						_builder.append("");
						_builder.newLineIfNotEmpty();
						_builder.append("\t");
						_builder.append(STRINGS[24]);
						_builder.append(this.escapeXml(edgeLabel.getText()), "\t");
						_builder.append(STRINGS[47]);
						_builder.newLineIfNotEmpty();
						_builder.append(STRINGS[6]);
						_builder.newLine();
					}
					edgeSvgs.add(_builder.toString());
				}
			}
			final int rx = 3;
			final int ry = 3;
			final KShapeLayout labelLayout = KielerUtils.getShapeLayout(label);
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append(STRINGS[18]);
			_builder_1.append(nodeShapeLayout.getXpos());
			_builder_1.append(STRINGS[27]);
			_builder_1.append(nodeShapeLayout.getYpos());
			_builder_1.append(STRINGS[8]);
			_builder_1.append(nodeShapeLayout.getHeight());
			_builder_1.append(STRINGS[1]);
			_builder_1.append(nodeShapeLayout.getWidth());
			_builder_1.append(STRINGS[23]);
			_builder_1.append(rx);
			_builder_1.append(STRINGS[41]);
			_builder_1.append(ry);
			_builder_1.append(STRINGS[37]);
			_builder_1.newLineIfNotEmpty();
			for (final String edgeSvg : edgeSvgs) {
				_builder_1.append(edgeSvg);
				_builder_1.newLineIfNotEmpty();
			}
			{
				if ((label != null)) {
					_builder_1.append(STRINGS[32]);
					_builder_1.newLine();
					_builder_1.append("\t");
					_builder_1.append(STRINGS[9]);
					_builder_1.newLine();
					_builder_1.append("\t");
					_builder_1.append(STRINGS[33]);
					_builder_1.newLine();
					_builder_1.append("\t");
					_builder_1.append(STRINGS[3]);
					_builder_1.append(KielerUtils.getFontName(labelLayout), "\t");
					_builder_1.append(STRINGS[39]);
					_builder_1.append(KielerUtils.getFontSize(labelLayout), "\t");
					_builder_1.append(STRINGS[34]);
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append(STRINGS[44]);
					_builder_1.append(nodeShapeLayout.getXpos() + nodeShapeLayout.getWidth() / 2, "\t");
					_builder_1.append("");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append(STRINGS[16]);
					_builder_1.append(KielerUtils.getFontSize(labelLayout) / 2 + nodeShapeLayout.getYpos() + nodeShapeLayout.getHeight() / 2, "\t");
					_builder_1.append("");
					_builder_1.newLineIfNotEmpty();
					_builder_1.append("\t");
					_builder_1.append(STRINGS[24]);
					_builder_1.append(this.escapeXml(label.getText()), "\t");
					_builder_1.append(STRINGS[47]);
					_builder_1.newLineIfNotEmpty();
					_builder_1.append(STRINGS[6]);
					_builder_1.newLine();
				}
			}
			_xblockexpression = _builder_1.toString();
		}
		return _xblockexpression;
	}
	
	private String escapeXml(final String text) {
		return XmlEscapers.xmlContentEscaper().escape(text);
	}
	
	private CharSequence pathSvg(final KPoint source, final Iterable<KPoint> bendPoints, final KPoint target, final EdgeRouting edgeRouting) {
		CharSequence _switchResult = null;
		if (edgeRouting != null) {
			switch (edgeRouting) {
				case SPLINES:
					_switchResult = this.splineSvg(source, bendPoints, target);
					break;
				default:
					Iterable<KPoint> _concat_2 = Iterables.<KPoint>concat(Collections.<KPoint>unmodifiableList(CollectionLiterals.<KPoint>newArrayList(source)), bendPoints);
					List<KPoint> _unmodifiableList_1 = Collections.<KPoint>unmodifiableList(CollectionLiterals.<KPoint>newArrayList(target));
					Iterable<KPoint> _concat_3 = Iterables.<KPoint>concat(_concat_2, _unmodifiableList_1);
					final Iterable<KPoint> points = _concat_3;
					StringConcatenation _builder_1 = new StringConcatenation();
					_builder_1.append(STRINGS[42]);
					String _join_1 = IterableExtensions.join(IterableExtensions.<KPoint, String>map(points, 
						new Functions.Function1<KPoint, String>() {
							public String apply(final KPoint it) {
								StringConcatenation _builder = new StringConcatenation();
								float _x = it.getX();
								_builder.append(_x);
								_builder.append("");
								float _y = it.getY();
								_builder.append(_y);
								return _builder.toString();
							}
						}), "");
					_builder_1.append(_join_1);
					_builder_1.append(STRINGS[19]);
					_switchResult = _builder_1;
					break;
			}
		} else {
			Iterable<KPoint> _concat_2 = Iterables.<KPoint>concat(Collections.<KPoint>unmodifiableList(CollectionLiterals.<KPoint>newArrayList(source)), bendPoints);
			List<KPoint> _unmodifiableList_1 = Collections.<KPoint>unmodifiableList(CollectionLiterals.<KPoint>newArrayList(target));
			Iterable<KPoint> _concat_3 = Iterables.<KPoint>concat(_concat_2, _unmodifiableList_1);
			final Iterable<KPoint> points = _concat_3;
			StringConcatenation _builder_1 = new StringConcatenation();
			_builder_1.append(STRINGS[42]);
			String _join_1 = IterableExtensions.join(IterableExtensions.<KPoint, String>map(points, 
				new Functions.Function1<KPoint, String>() {
					public String apply(final KPoint it) {
						StringConcatenation _builder = new StringConcatenation();
						float _x = it.getX();
						_builder.append(_x);
						_builder.append("");
						float _y = it.getY();
						_builder.append(_y);
						return _builder.toString();
					}
				}), "");
			_builder_1.append(_join_1);
			_builder_1.append(STRINGS[19]);
			_switchResult = _builder_1;
		}
		return _switchResult;
	}
	
	private final static Logger LOGGER = Logger.getLogger(SvgHelper.class);
	
	private CharSequence splineSvg(final KPoint source, final Iterable<KPoint> bendPoints, final KPoint target) {
		CharSequence _xblockexpression = null;
		{
			StringConcatenation _builder = new StringConcatenation();
			_builder.append(STRINGS[13]);
			float _x = source.getX();
			_builder.append(_x);
			_builder.append(" ");
			float _y = source.getY();
			_builder.append(_y);
			_builder.append(" ");
			final Functions.Function1<List<KPoint>, String> _function = new Functions.Function1<List<KPoint>, String>() {
				public String apply(final List<KPoint> it) {
					String _switchResult = null;
					int _size = it.size();
					switch (_size) {
						case 1:
							StringConcatenation _builder = new StringConcatenation();
							_builder.append(" ");
							_builder.append(STRINGS[46]);
							float _x = IterableExtensions.<KPoint>head(it).getX();
							_builder.append(_x, " ");
							_builder.append(" ");
							float _y = IterableExtensions.<KPoint>head(it).getY();
							_builder.append(_y, " ");
							_builder.append("");
							_switchResult = _builder.toString();
							break;
						case 2:
							StringConcatenation _builder_1 = new StringConcatenation();
							_builder_1.append(" ");
							_builder_1.append(STRINGS[11]);
							final Functions.Function1<KPoint, String> _function = new Functions.Function1<KPoint, String>() {
								public String apply(final KPoint it) {
									StringConcatenation _builder = new StringConcatenation();
									float _x = it.getX();
									_builder.append(_x);
									_builder.append(" ");
									float _y = it.getY();
									_builder.append(_y);
									return _builder.toString();
								}
							};
							String _join = IterableExtensions.join(IterableExtensions.<KPoint, String>map(IterableExtensions.<KPoint>take(it, 2), _function), " ");
							_builder_1.append(_join, " ");
							_switchResult = _builder_1.toString();
							break;
						case 3:
							StringConcatenation _builder_2 = new StringConcatenation();
							_builder_2.append(" ");
							_builder_2.append(STRINGS[10]);
							final Functions.Function1<KPoint, String> _function_1 = new Functions.Function1<KPoint, String>() {
								public String apply(final KPoint it) {
									StringConcatenation _builder = new StringConcatenation();
									float _x = it.getX();
									_builder.append(_x);
									_builder.append(" ");
									float _y = it.getY();
									_builder.append(_y);
									return _builder.toString();
								}
							};
							String _join_1 = IterableExtensions.join(IterableExtensions.<KPoint, String>map(IterableExtensions.<KPoint>take(it, 3), _function_1), " ");
							_builder_2.append(_join_1, " ");
							_switchResult = _builder_2.toString();
							break;
						default:
							int _size_1 = it.size();
							String _plus = (STRINGS[12] + Integer.valueOf(_size_1));
							String _plus_1 = (_plus + STRINGS[28]);
							SvgHelper.LOGGER.warn(_plus_1);
							_switchResult = null;
							break;
					}
					return _switchResult;
				}
			};
			String _join = IterableExtensions.join(IterableExtensions.<String>filterNull(IterableExtensions.<List<KPoint>, String>map(Iterables.<KPoint>partition(Iterables.<KPoint>concat(bendPoints, 
				Collections.<KPoint>unmodifiableList(CollectionLiterals.<KPoint>newArrayList(target))), 3), _function)));
			_builder.append(_join);
			_builder.append("");
			_builder.newLineIfNotEmpty();
			_builder.append("\t");
			_builder.append(STRINGS[29]);
			_builder.newLine();
			_xblockexpression = _builder;
		}
		return _xblockexpression;
	}
}
